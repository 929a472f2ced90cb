package com.elvenia.controller.activity;

import android.app.Fragment;

/**
 * One tab of the older factory screen (FactoryMainActivity); the screen only shows and hides it.
 */
public class TabFourFragment extends Fragment {
}

package com.elvenia.controller.activity;

import android.app.Fragment;

/**
 * One tab of the older factory test screen (FactoryNewActivity); the screen only shows and hides
 * it.
 */
public class NewTabThreeFragment extends Fragment {
}

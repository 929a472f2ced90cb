package com.elvenia.controller.activity;

import android.app.Fragment;

/**
 * One tab of the older personal settings screen (PersonSettingGroup); the screen only shows and
 * hides it.
 */
public class PersonSettingFragmentTwo extends Fragment {
}

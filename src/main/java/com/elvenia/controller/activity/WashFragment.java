package com.elvenia.controller.activity;

import android.app.Fragment;

/**
 * One tab of the older wash screen (WashSettingActivityGroup1): 1 wash, 2 bidet, 3 strong wash,
 * 4 dryer, the same numbers the screen sends as the wash mode.
 */
public class WashFragment extends Fragment {
    public int mode;

    public WashFragment() {
    }

    public WashFragment(int mode) {
        this.mode = mode;
    }
}

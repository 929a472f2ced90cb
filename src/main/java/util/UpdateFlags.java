package util;

import com.elvenia.controller.MyApplication;

/**
 * Whether this build may offer its own app updates. The "googleplay" channel is updated through
 * its store only (AboutActivity also treats that channel apart), every other channel may.
 */
public class UpdateFlags {

    public static boolean isUpdateAllowed() {
        return !"googleplay".equals(ChannelHelper.getChannel(MyApplication.getAppContext()));
    }
}

/*
 * Keeps the host model code held in MyApplication in step with a two-level UI model list and with
 * persisted preferences. getHostModelCodes and getHostModelName turn the current code into a list
 * position, variant index and display name, while setHostModelByListPosition maps a position and
 * variant back to a code, so the three switches must agree case by case. Each path that changes
 * the model sets currentFunction from HostModalFunction, then calls resetToiletLists and stores
 * mHostModel through SharedPreferencesUtil. Code -1 is the one code whose function list is looked
 * up with the software string, which onSoftwareReceived stores and uses to refresh that list.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.data.HostModalFunction;
import com.elvenia.controller.data.HostModelEventMessage;
import org.greenrobot.eventbus.EventBus;

public abstract class HostModelHelper {
    public static final String TAG = "l";
    /**
     * Returns true only when the selection actually changed, and only then writes the
     * MyApplication fields and the mHostModel preference. Code -1 looks up its function list with
     * the stored software string; every other code looks it up with null software and is
     * considered only when it differs from the current code. Unlike setHostModelByListPosition it
     * leaves software untouched, and it posts no event itself.
     */
    public static boolean switchHostModel(int hostModel){
        MyApplication app = MyApplication.getInstance();
        // Captured before any field is written so the comparisons below see the previous code.
        int lastHostModel = app.hostModel;
        AppLogger.trace(TAG, "oldModel=" + lastHostModel + ",mHostModel=" + hostModel);
        if (hostModel == -1) {
            // For -1 the lookup depends on app.software, which onSoftwareReceived sets and
            // setHostModelByListPosition clears to null; a null result refuses the switch and
            // leaves every field as it was.
            HostModalFunction.FunctionListBean function = HostModalFunction.getCurrentFunctionList(hostModel, app.software);
            if (function == null) {
                return false;
            }
            // The function test is reference equality, so it matches only when the lookup hands
            // back the very object already stored, and the switch is refused only when the code is
            // also unchanged. Moving into -1 from, say, code 8 returns true even if the same
            // object comes back, because lastHostModel differs.
            if (function == app.currentFunction && lastHostModel == hostModel) {
                return false;
            }
            app.currentFunction = function;
            app.hostModel = hostModel;
            // Called only once currentFunction and hostModel already hold the new values, here and
            // in the other update paths.
            app.resetToiletLists();
            // Same mHostModel key that setHostModelByListPosition writes; the software string is
            // not written here.
            SharedPreferencesUtil.getInstance().put("mHostModel", app.hostModel);
            return true;
        } else if(lastHostModel != hostModel){
            // Software is passed as null, so for codes other than -1 the reported software string
            // has no effect on the chosen function list.
            HostModalFunction.FunctionListBean function = HostModalFunction.getCurrentFunctionList(hostModel, null);
            // The switch is refused only when a function list was already set and none exists for
            // the new code. If currentFunction is null, a null lookup is accepted: moving between
            // two codes that both have no list stores the new code, keeps currentFunction null and
            // returns true.
            if (app.currentFunction != null && function == null) {
                return false;
            }
            app.currentFunction = function;
            app.hostModel = hostModel;
            app.resetToiletLists();
            SharedPreferencesUtil.getInstance().put("mHostModel", app.hostModel);
            return true;
        }else {
            // Same non -1 code as before: nothing is looked up, written or persisted.
            return false;
        }
    }
    // Returns {position in the model list, variant index within that position}
    public static int[] getHostModelCodes(){
        // Reads only MyApplication.hostModel and writes nothing. Element 0 is the list position
        // and element 1 the variant; each case pairs with a branch in setHostModelByListPosition,
        // for example code 24 gives {7, 2} and position 7 with variant 2 gives 24 back.
        MyApplication app = MyApplication.getInstance();
        // Stays 0 for every code without an explicit variant, which is the first entry under its
        // position.
        int hostModelLocation = 0;
        // Fallback position for any code without a case, such as 0 or 5, so those codes all land
        // on list entry 2 with variant 0.
        int modelUiOne = 2;
        switch (app.hostModel) {
            // Negative codes other than -1 are ordinary model codes here; every code from -10 to
            // -31 has a case, mapping to positions between 22 and 57.
            case -10:
                modelUiOne = 57;
                break;
            case -11:
                modelUiOne = 56;
                break;
            case -12:
                modelUiOne = 53;
                break;
            case -13:
                modelUiOne = 54;
                break;
            case -14:
                modelUiOne = 49;
                break;
            case -15:
                modelUiOne = 48;
                break;
            case -16:
                modelUiOne = 47;
                break;
            case -17:
                modelUiOne = 46;
                break;
            case -18:
                modelUiOne = 45;
                break;
            case -19:
                modelUiOne = 42;
                break;
            case -20:
                modelUiOne = 40;
                break;
            case -21:
                modelUiOne = 39;
                break;
            case -22:
                modelUiOne = 38;
                break;
            case -23:
                // -22, -23, -24 and -25 share position 38 as variants 0 to 3, the same order
                // setHostModelByListPosition uses.
                hostModelLocation = 1;
                modelUiOne = 38;
                break;
            case -24:
                hostModelLocation = 2;
                modelUiOne = 38;
                break;
            case -25:
                hostModelLocation = 3;
                modelUiOne = 38;
                break;
            case -26:
                modelUiOne = 35;
                break;
            case -27:
                // -28 is variant 0 and -27 variant 1 of position 32, the reverse of their numeric
                // order.
                hostModelLocation = 1;
                modelUiOne = 32;
                break;
            case -28:
                modelUiOne = 32;
                break;
            case -29:
                // Position 22 holds -31, -30 and -29 as variants 0, 1 and 2.
                hostModelLocation = 2;
                modelUiOne = 22;
                break;
            case -30:
                hostModelLocation = 1;
                modelUiOne = 22;
                break;
            case -31:
                modelUiOne = 22;
                break;
            // -1 and 1 both resolve to {0, 0}; since setHostModelByListPosition maps position 0 to
            // 1 for every variant, picking that entry never yields -1.
            case -1:
                modelUiOne = 0;
                break;
            case 1:
                modelUiOne = 0;
                break;
            case 2:
                modelUiOne = 1;
                break;
            case 3:
                modelUiOne = 4;
                break;
            case 4:
                // Position 10 has five variants: 10, 44, 11, 4 and 35 at indexes 0 to 4, so code 4
                // comes back as {10, 3}.
                hostModelLocation = 3;
                modelUiOne = 10;
                break;
            case 6:
                modelUiOne = 3;
                break;
            case 7:
                hostModelLocation = 1;
                modelUiOne = 11;
                break;
            case 8:
                modelUiOne = 11;
                break;
            case 9:
                hostModelLocation = 2;
                modelUiOne = 11;
                break;
            case 10:
                modelUiOne = 10;
                break;
            case 11:
                hostModelLocation = 2;
                modelUiOne = 10;
                break;
            case 15:
                modelUiOne = 6;
                break;
            case 20:
                modelUiOne = 5;
                break;
            case 21:
                hostModelLocation = 1;
                modelUiOne = 5;
                break;
            case 22:
                hostModelLocation = 1;
                modelUiOne = 1;
                break;
            case 23:
                modelUiOne = 7;
                break;
            case 24:
                hostModelLocation = 2;
                modelUiOne = 7;
                break;
            case 26:
                modelUiOne = 27;
                break;
            case 27:
                hostModelLocation = 2;
                modelUiOne = 5;
                break;
            case 28:
                modelUiOne = 9;
                break;
            case 29:
                modelUiOne = 8;
                break;
            case 32:
                hostModelLocation = 1;
                modelUiOne = 26;
                break;
            case 33:
                modelUiOne = 12;
                break;
            case 34:
                hostModelLocation = 2;
                modelUiOne = 12;
                break;
            case 35:
                hostModelLocation = 4;
                modelUiOne = 10;
                break;
            case 36:
                hostModelLocation = 1;
                modelUiOne = 7;
                break;
            case 37:
                modelUiOne = 13;
                break;
            case 38:
                modelUiOne = 14;
                break;
            case 39:
                modelUiOne = 15;
                break;
            case 40:
                modelUiOne = 16;
                break;
            case 41:
                modelUiOne = 21;
                break;
            case 42:
                hostModelLocation = 1;
                modelUiOne = 12;
                break;
            case 43:
                hostModelLocation = 3;
                modelUiOne = 12;
                break;
            case 44:
                hostModelLocation = 1;
                modelUiOne = 10;
                break;
            case 45:
                modelUiOne = 17;
                break;
            case 46:
                hostModelLocation = 1;
                modelUiOne = 17;
                break;
            case 47:
                hostModelLocation = 2;
                modelUiOne = 1;
                break;
            case 48:
                hostModelLocation = 3;
                modelUiOne = 5;
                break;
            case 49:
                hostModelLocation = 2;
                modelUiOne = 17;
                break;
            case 50:
                // Position 5 has six variants, as does position 26: 20, 21, 27, 48, 57 and 50 at
                // indexes 0 to 5.
                hostModelLocation = 5;
                modelUiOne = 5;
                break;
            case 51:
                modelUiOne = 24;
                break;
            case 52:
                modelUiOne = 20;
                break;
            case 53:
                hostModelLocation = 1;
                modelUiOne = 19;
                break;
            case 54:
                modelUiOne = 19;
                break;
            case 55:
                hostModelLocation = 1;
                modelUiOne = 18;
                break;
            case 56:
                modelUiOne = 18;
                break;
            case 57:
                hostModelLocation = 4;
                modelUiOne = 5;
                break;
            case 58:
                modelUiOne = 23;
                break;
            case 63:
                modelUiOne = 25;
                break;
            case 64:
                hostModelLocation = 1;
                modelUiOne = 25;
                break;
            case 65:
                modelUiOne = 28;
                break;
            case 70:
                modelUiOne = 43;
                break;
            case 71:
                hostModelLocation = 1;
                modelUiOne = 44;
                break;
            // Position 26 collects 76, 32, 81, 92, 89 and 88 as variants 0 to 5, so 76 is variant
            // 0 there while code 26 itself maps to position 27.
            case 76:
                modelUiOne = 26;
                break;
            case 77:
                modelUiOne = 29;
                break;
            case 78:
                modelUiOne = 30;
                break;
            case 79:
                modelUiOne = 31;
                break;
            case 81:
                hostModelLocation = 2;
                modelUiOne = 26;
                break;
            case 82:
                modelUiOne = 33;
                break;
            case 83:
                modelUiOne = 34;
                break;
            case 86:
                modelUiOne = 36;
                break;
            case 87:
                modelUiOne = 37;
                break;
            case 88:
                hostModelLocation = 5;
                modelUiOne = 26;
                break;
            case 89:
                hostModelLocation = 4;
                modelUiOne = 26;
                break;
            case 91:
                modelUiOne = 41;
                break;
            case 92:
                hostModelLocation = 3;
                modelUiOne = 26;
                break;
            case 93:
                modelUiOne = 44;
                break;
            case 94:
                modelUiOne = 55;
                break;
            case 95:
                hostModelLocation = 1;
                modelUiOne = 30;
                break;
            case 96:
                modelUiOne = 50;
                break;
            case 97:
                hostModelLocation = 1;
                modelUiOne = 50;
                break;
            case 98:
                modelUiOne = 51;
                break;
            case 99:
                modelUiOne = 52;
                break;
        }
        // Built fresh on each call, so a caller may modify the returned array without affecting
        // later results.
        return new int[]{modelUiOne,hostModelLocation};
    }
    /**
     * Builds the label as entry modelUiOne of R.array.host_model_name_list followed by a suffix
     * chosen per code. The positions repeat those of getHostModelCodes for every code listed in
     * both, so the name agrees with the list selection; the suffix is a space plus a localized
     * string resource or a literal, for example code 8 yields entry 11 followed by a space and the
     * R.string.PLUS2 text.
     */
    public static String getHostModelName(Context context){
        // Returned unchanged when the position falls outside the resource array.
        String modelUIName = "";
        // Read once per call; its length bounds the lookup at the end.
        String[] hostModelNames = context.getResources().getStringArray(R.array.host_model_name_list);
        // Codes with no suffix assignment keep this empty suffix and show the bare list entry.
        String plusName = "";
        // Same fallback position as getHostModelCodes, so a code with no case here, such as 0, is
        // named after entry 2.
        int modelUiOne = 2;
        switch (MyApplication.getInstance().hostModel) {
            case -31:
                plusName = " " + context.getString(R.string.Plus);
                modelUiOne = 22;
                break;
            case -30:
                plusName = " " + context.getString(R.string.PLUS2);
                modelUiOne = 22;
                break;
            case -29:
                plusName = " " + context.getString(R.string.Lite);
                modelUiOne = 22;
                break;
            case -28:
                plusName = " " + context.getString(R.string.PLUS2);
                modelUiOne = 32;
                break;
            case -27:
                plusName = " " + context.getString(R.string.Lite);
                modelUiOne = 32;
                break;
            case -26:
                modelUiOne = 35;
                break;
            case -25:
                plusName = " " + context.getString(R.string.v3f);
                modelUiOne = 38;
                break;
            case -24:
                plusName = " " + context.getString(R.string.v3e);
                modelUiOne = 38;
                break;
            case -23:
                plusName = " " + context.getString(R.string.Lite);
                modelUiOne = 38;
                break;
            case -22:
                plusName = " " + context.getString(R.string.PLUS2);
                modelUiOne = 38;
                break;
            case -21:
                modelUiOne = 39;
                break;
            case -20:
                modelUiOne = 40;
                break;
            case -19:
                modelUiOne = 42;
                break;
            case -18:
                modelUiOne = 45;
                break;
            case -17:
                modelUiOne = 46;
                break;
            case -16:
                modelUiOne = 47;
                break;
            case -15:
                modelUiOne = 48;
                break;
            case -14:
                modelUiOne = 49;
                break;
            case -13:
                modelUiOne = 54;
                break;
            case -12:
                modelUiOne = 53;
                break;
            case -11:
                modelUiOne = 56;
                break;
            case -10:
                modelUiOne = 57;
                break;
            case 1:
                modelUiOne = 0;
                break;
            case 2:
                plusName = " " + context.getString(R.string.PLUS2);
                modelUiOne = 1;
                break;
            case 3:
                modelUiOne = 4;
                break;
            case 4:
                // Literal suffixes are not localized and carry their own spacing; this one starts
                // with two spaces, unlike the resource-based ones, which use one.
                plusName = "  PLUS";
                modelUiOne = 10;
                break;
            case 6:
                modelUiOne = 3;
                break;
            case 7:
                plusName = " " + context.getString(R.string.Lite2);
                modelUiOne = 11;
                break;
            case 8:
                plusName = " " + context.getString(R.string.PLUS2);
                modelUiOne = 11;
                break;
            case 9:
                plusName = " " + context.getString(R.string.Plus2);
                modelUiOne = 11;
                break;
            case 10:
                modelUiOne = 10;
                break;
            case 11:
                plusName = " " + context.getString(R.string.PLUS3);
                modelUiOne = 10;
                break;
            case 15:
                modelUiOne = 6;
                break;
            case 20:
                plusName = " " + context.getString(R.string.PLUS2);
                modelUiOne = 5;
                break;
            case 21:
                plusName = " " + context.getString(R.string.ES);
                modelUiOne = 5;
                break;
            case 22:
                plusName = " " + context.getString(R.string.E);
                modelUiOne = 1;
                break;
            case 23:
                plusName = " " + context.getString(R.string.PLUS2);
                modelUiOne = 7;
                break;
            case 24:
                plusName = " " + context.getString(R.string.Mplus);
                modelUiOne = 7;
                break;
            case 26:
                modelUiOne = 27;
                break;
            case 27:
                plusName = "  Plus";
                modelUiOne = 5;
                break;
            case 28:
                modelUiOne = 9;
                break;
            case 29:
                modelUiOne = 8;
                break;
            case 32:
                plusName = " " + context.getString(R.string.SE);
                modelUiOne = 26;
                break;
            case 33:
                plusName = " " + context.getString(R.string.I12P);
                modelUiOne = 12;
                break;
            case 34:
                plusName = " " + context.getString(R.string.I12);
                modelUiOne = 12;
                break;
            case 35:
                // Mixes a literal " PLUS " with a resource string, giving entry 10, a space, PLUS,
                // a space and the R.string.PLUS3 text.
                plusName = " PLUS " + context.getString(R.string.PLUS3);
                modelUiOne = 10;
                break;
            case 36:
                plusName = " " + context.getString(R.string.Me);
                modelUiOne = 7;
                break;
            case 37:
                modelUiOne = 13;
                break;
            case 38:
                modelUiOne = 14;
                break;
            case 39:
                modelUiOne = 15;
                break;
            case 40:
                modelUiOne = 16;
                break;
            case 41:
                modelUiOne = 21;
                break;
            case 42:
                plusName = " " + context.getString(R.string.SE);
                modelUiOne = 12;
                break;
            case 43:
                plusName = " " + context.getString(R.string.PM);
                modelUiOne = 12;
                break;
            case 44:
                plusName = "  2.0";
                modelUiOne = 10;
                break;
            case 45:
                plusName = " " + context.getString(R.string.PLUS2);
                modelUiOne = 17;
                break;
            case 46:
                plusName = " " + context.getString(R.string.Lite);
                modelUiOne = 17;
                break;
            case 47:
                plusName = " " + context.getString(R.string.Lite);
                modelUiOne = 1;
                break;
            case 48:
                plusName = " " + context.getString(R.string.Plus);
                modelUiOne = 5;
                break;
            case 49:
                plusName = " " + context.getString(R.string.Plus);
                modelUiOne = 17;
                break;
            case 50:
                plusName = "  2.0";
                modelUiOne = 5;
                break;
            case 51:
                modelUiOne = 24;
                break;
            case 52:
                modelUiOne = 20;
                break;
            case 53:
                plusName = "  Pro";
                modelUiOne = 19;
                break;
            case 54:
                modelUiOne = 19;
                break;
            case 55:
                plusName = "  PLUS";
                modelUiOne = 18;
                break;
            case 56:
                modelUiOne = 18;
                break;
            case 57:
                plusName = "  SE";
                modelUiOne = 5;
                break;
            case 58:
                modelUiOne = 23;
                break;
            case 63:
                // A single space with no text, so the label ends in a trailing space.
                plusName = " ";
                modelUiOne = 25;
                break;
            case 64:
                plusName = " PLUS";
                modelUiOne = 25;
                break;
            case 65:
                modelUiOne = 28;
                break;
            case 70:
                modelUiOne = 43;
                break;
            case 71:
                plusName = " " + context.getString(R.string.v3f);
                modelUiOne = 44;
                break;
            case 76:
                plusName = " " + context.getString(R.string.I12P);
                modelUiOne = 26;
                break;
            case 77:
                modelUiOne = 29;
                break;
            case 78:
                // Underscore suffixes such as this one and the one for 95 attach to the entry with
                // no space.
                plusName = "_M1";
                modelUiOne = 30;
                break;
            case 79:
                modelUiOne = 31;
                break;
            case 81:
                plusName = " " + context.getString(R.string.Plus1);
                modelUiOne = 26;
                break;
            case 82:
                modelUiOne = 33;
                break;
            case 83:
                modelUiOne = 34;
                break;
            case 86:
                modelUiOne = 36;
                break;
            case 87:
                modelUiOne = 37;
                break;
            case 88:
                plusName = " " + context.getString(R.string.PLUS1);
                modelUiOne = 26;
                break;
            case 89:
                plusName = " " + context.getString(R.string.Lite1);
                modelUiOne = 26;
                break;
            case 91:
                modelUiOne = 41;
                break;
            case 92:
                plusName = " " + context.getString(R.string.Pro1);
                modelUiOne = 26;
                break;
            case 93:
                plusName = " " + context.getString(R.string.v3e);
                modelUiOne = 44;
                break;
            case 94:
                modelUiOne = 55;
                break;
            case 95:
                plusName = "_01";
                modelUiOne = 30;
                break;
            case 96:
                // No leading space here or for 97, so the suffix runs straight onto the entry
                // text.
                plusName = "UItra";
                modelUiOne = 50;
                break;
            case 97:
                plusName = "Lite";
                modelUiOne = 50;
                break;
            case 98:
                modelUiOne = 51;
                break;
            case 99:
                modelUiOne = 52;
                break;
        }
        // Only the upper bound is checked, since every position set above is zero or more; with a
        // 50-entry array, code -10 (position 57) yields an empty string.
        if (modelUiOne < hostModelNames.length) {
            modelUIName = hostModelNames[modelUiOne] + plusName;
        }
        return modelUIName;
    }
    /**
     * Pure membership test over seventeen fixed codes; it reads no application state and has no
     * side effects, and every negative code, including -1, gives false.
     */
    public static boolean isSupportedModel(int hostModel) {
        return hostModel == 1 || hostModel == 5 || hostModel == 7 || hostModel == 10 ||
                hostModel == 11 || hostModel == 12 || hostModel == 17 || hostModel == 22 ||
                hostModel == 19 || hostModel == 18 || hostModel == 25 || hostModel == 26 ||
                hostModel == 30 || hostModel == 32 || hostModel == 38 || hostModel == 44 ||
                hostModel == 50;
    }
    /**
     * Stores the software string in memory and under mSoftware for every model, but refreshes the
     * function list only while the code is -1, the one code whose lookup uses software. On a real
     * change it sets currentFunction, calls resetToiletLists and posts a HostModelEventMessage
     * carrying com.elvenia.MAINSCREEN_CHANGE on the default EventBus; hostModel itself is not
     * changed and mHostModel is not rewritten.
     */
    public static void onSoftwareReceived(String software) {
        AppLogger.log(TAG, "onSoftwareReceived: " + software);
        MyApplication app = MyApplication.getInstance();
        // Written before the -1 check so that a later switchHostModel(-1) finds this value even
        // when the current code is something else.
        app.software = software;
        SharedPreferencesUtil.getInstance().put("mSoftware", software);
        if (app.hostModel == -1) {
            HostModalFunction.FunctionListBean function = HostModalFunction.getCurrentFunctionList(-1, software);
            // A null lookup keeps the previous function list, and a reference-equal result means
            // nothing changed, so no event is posted in either case.
            if (function == null || function == app.currentFunction) {
                return;
            }
            app.currentFunction = function;
            app.resetToiletLists();
            // Posted only after currentFunction is set and resetToiletLists has run, so
            // subscribers see the updated state.
            EventBus.getDefault().post(new HostModelEventMessage("com.elvenia.MAINSCREEN_CHANGE"));
        }
    }
    /**
     * Inverse of getHostModelCodes: takes a list position and variant index and stores the
     * matching code, and any position or variant without a branch yields code 0. Unlike
     * switchHostModel it writes unconditionally, even when the code is unchanged, clears software
     * to null and persists both mHostModel and mSoftware. No branch produces -1, so the
     * software-based lookup is never used from here.
     */
    public static void setHostModelByListPosition(int hostModelIndex,int hostModelLocation){
        int hostModel;
        switch (hostModelIndex) {
            // Position 2 has no case and falls here, as does any negative index or one past 57, so
            // each gives code 0; entry 2 is also where getHostModelCodes places codes it does not
            // list.
            default:
                hostModel = 0;
                break;
            case 0:
                hostModel = 1;
                break;
            case 1:
                // Each grouped position checks the variant in index order; a variant past the last
                // listed one, such as 3 here, gives code 0 rather than the position's first code.
                if (hostModelLocation == 0) {
                    hostModel = 2;
                } else if(hostModelLocation == 1){
                    hostModel = 22;
                }else if(hostModelLocation == 2){
                  hostModel = 47;
                }else {
                    hostModel = 0;
                }
                break;
            case 3:
                hostModel = 6;
                break;
            case 4:
                hostModel = 3;
                break;
            case 5:
                // Variants 0 to 5 map to 20, 21, 27, 48, 57 and 50, the same order
                // getHostModelCodes reports for those codes.
                if (hostModelLocation == 0) {
                    hostModel = 20;
                } else if(hostModelLocation == 1){
                    hostModel = 21;
                }else if(hostModelLocation == 2){
                    hostModel = 27;
                }else if(hostModelLocation == 3){
                    hostModel = 48;
                }else if(hostModelLocation == 4){
                    hostModel = 57;
                }else if(hostModelLocation == 5){
                    hostModel = 50;
                }else {
                    hostModel = 0;
                }
                break;
            case 6:
                hostModel = 15;
                break;
            case 7:
                if (hostModelLocation == 0) {
                    hostModel = 23;
                } else if(hostModelLocation == 1){
                    hostModel = 36;
                }else if(hostModelLocation == 2){
                    hostModel = 24;
                }else {
                    hostModel = 0;
                }
                break;
            case 8:
                hostModel = 29;
                break;
            case 9:
                hostModel = 28;
                break;
            case 10:
                // Indexes 0 to 4 give 10, 44, 11, 4 and 35, so code 4 sits at variant 3 although
                // it is the smallest number.
                if (hostModelLocation == 0) {
                    hostModel = 10;
                } else if(hostModelLocation == 1){
                    hostModel = 44;
                }else if(hostModelLocation == 2){
                    hostModel = 11;
                }else if(hostModelLocation == 3){
                    hostModel = 4;
                }else if(hostModelLocation == 4){
                    hostModel = 35;
                }else {
                    hostModel = 0;
                }
                break;
            case 11:
                // 8 comes first at variant 0, then 7 and 9, so the list order does not follow the
                // numeric order of the codes.
                if (hostModelLocation == 0) {
                    hostModel = 8;
                } else if(hostModelLocation == 1){
                    hostModel = 7;
                }else if(hostModelLocation == 2){
                    hostModel = 9;
                }else {
                    hostModel = 0;
                }
                break;
            case 12:
                // Variants 0 to 3 give 33, 42, 34 and 43, the same codes getHostModelCodes places
                // at {12, 0} to {12, 3}.
                if (hostModelLocation == 0) {
                    hostModel = 33;
                } else if(hostModelLocation == 1){
                    hostModel = 42;
                }else if(hostModelLocation == 2){
                    hostModel = 34;
                }else if(hostModelLocation == 3){
                    hostModel = 43;
                }else {
                    hostModel = 0;
                }
                break;
            case 13:
                hostModel = 37;
                break;
            case 14:
                hostModel = 38;
                break;
            case 15:
                hostModel = 39;
                break;
            case 16:
                hostModel = 40;
                break;
            case 17:
                // Variants 0, 1 and 2 give 45, 46 and 49, matching positions {17, 0}, {17, 1} and
                // {17, 2}.
                if (hostModelLocation == 0) {
                    hostModel = 45;
                } else if(hostModelLocation == 1){
                    hostModel = 46;
                }else if(hostModelLocation == 2){
                    hostModel = 49;
                }else {
                    hostModel = 0;
                }
                break;
            case 18:
                if (hostModelLocation == 0) {
                    hostModel = 56;
                } else if(hostModelLocation == 1){
                    hostModel = 55;
                }else {
                    hostModel = 0;
                }
                break;
            case 19:
                if (hostModelLocation == 0) {
                    hostModel = 54;
                } else if(hostModelLocation == 1){
                    hostModel = 53;
                }else {
                    hostModel = 0;
                }
                break;
            case 20:
                hostModel = 52;
                break;
            case 21:
                hostModel = 41;
                break;
            case 22:
                if (hostModelLocation == 0) {
                    // This position is made only of negative codes, -31, -30 and -29, still chosen
                    // by variant index like the positive groups.
                    hostModel = -31;
                } else if(hostModelLocation == 1){
                    hostModel = -30;
                }else if(hostModelLocation == 2){
                    hostModel = -29;
                }else {
                    hostModel = 0;
                }
                break;
            case 23:
                hostModel = 58;
                break;
            case 24:
                hostModel = 51;
                break;
            case 25:
                if (hostModelLocation == 0) {
                    hostModel = 63;
                } else if(hostModelLocation == 1){
                    hostModel = 64;
                }else {
                    hostModel = 0;
                }
                break;
            case 26:
                // Variants 0 to 5 are 76, 32, 81, 92, 89 and 88; a variant of 6 or more gives 0.
                if (hostModelLocation == 0) {
                    hostModel = 76;
                } else if(hostModelLocation == 1){
                    hostModel = 32;
                }else if(hostModelLocation == 2){
                    hostModel = 81;
                }else if(hostModelLocation == 3){
                    hostModel = 92;
                }else if(hostModelLocation == 4){
                    hostModel = 89;
                }else if(hostModelLocation == 5){
                    hostModel = 88;
                }else {
                    hostModel = 0;
                }
                break;
            case 27:
                hostModel = 26;
                break;
            case 28:
                hostModel = 65;
                break;
            case 29:
                hostModel = 77;
                break;
            case 30:
                if (hostModelLocation == 0) {
                    hostModel = 78;
                } else if(hostModelLocation == 1){
                    hostModel = 95;
                }else {
                    hostModel = 0;
                }
                break;
            case 31:
                hostModel = 79;
                break;
            case 32:
                // -28 at variant 0 and -27 at variant 1 mirror getHostModelCodes, which gives -27
                // variant 1 and leaves -28 at 0.
                if (hostModelLocation == 0) {
                    hostModel = -28;
                } else if(hostModelLocation == 1){
                    hostModel = -27;
                }else {
                    hostModel = 0;
                }
                break;
            case 33:
                hostModel = 82;
                break;
            case 34:
                hostModel = 83;
                break;
            case 35:
                hostModel = -26;
                break;
            case 36:
                hostModel = 86;
                break;
            case 37:
                hostModel = 87;
                break;
            case 38:
                // -22 to -25 in variant order 0 to 3.
                if (hostModelLocation == 0) {
                    hostModel = -22;
                } else if(hostModelLocation == 1){
                    hostModel = -23;
                }else if(hostModelLocation == 2){
                    hostModel = -24;
                }else if(hostModelLocation == 3){
                    hostModel = -25;
                }else {
                    hostModel = 0;
                }
                break;
            case 39:
                hostModel = -21;
                break;
            case 40:
                hostModel = -20;
                break;
            case 41:
                hostModel = 91;
                break;
            case 42:
                hostModel = -19;
                break;
            case 43:
                hostModel = 70;
                break;
            case 44:
                // Variant 0 is 93 and variant 1 is 71, matching getHostModelCodes, which puts 93
                // at {44, 0} and 71 at {44, 1}.
                if (hostModelLocation == 0) {
                    hostModel = 93;
                } else if(hostModelLocation == 1){
                    hostModel = 71;
                }else {
                    hostModel = 0;
                }
                break;
            case 45:
                hostModel = -18;
                break;
            case 46:
                hostModel = -17;
                break;
            case 47:
                hostModel = -16;
                break;
            case 48:
                hostModel = -15;
                break;
            case 49:
                hostModel = -14;
                break;
            case 50:
                // 96 and 97 share position 50 as variants 0 and 1; any other variant gives 0.
                if (hostModelLocation == 0) {
                    hostModel = 96;
                } else if(hostModelLocation == 1){
                    hostModel = 97;
                }else {
                    hostModel = 0;
                }
                break;
            case 51:
                hostModel = 98;
                break;
            case 52:
                hostModel = 99;
                break;
            case 53:
                hostModel = -12;
                break;
            case 54:
                hostModel = -13;
                break;
            case 55:
                hostModel = 94;
                break;
            case 56:
                hostModel = -11;
                break;
            case 57:
                hostModel = -10;
                break;
        }
        MyApplication app = MyApplication.getInstance();
        // Set even when it equals the current code, so repeating a selection still rebuilds the
        // function list and rewrites preferences.
        app.hostModel = hostModel;
        // Cleared before the lookup so the function list depends on the code alone; the null is
        // also persisted, so the stored mSoftware no longer holds the earlier string.
        app.software = null;
        AppLogger.log(TAG, "setHostModelByListPosition: " + app.hostModel + " " + app.software);
        // Assigned whatever the lookup returns, with no null check, so a failed lookup leaves
        // currentFunction null; switchHostModel would instead refuse when a list was already set.
        app.currentFunction = HostModalFunction.getCurrentFunctionList(app.hostModel, app.software);
        app.resetToiletLists();
        SharedPreferencesUtil.getInstance().put("mHostModel", app.hostModel);
        // Writes the cleared software value under the same mSoftware key that onSoftwareReceived
        // uses.
        SharedPreferencesUtil.getInstance().put("mSoftware", app.software);
    }
}

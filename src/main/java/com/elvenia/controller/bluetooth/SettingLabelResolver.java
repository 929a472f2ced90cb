/*
 * Turns a setting key into a user-facing label by switching on the key and reading the matching
 * string resource through the supplied Context. Groups of related keys fall through to one shared
 * getString call, so variants of a setting show the same label. Any key not listed yields an empty
 * string rather than an exception. The class is abstract and its single method is static, so
 * callers use it without creating an instance.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;

public abstract class SettingLabelResolver {
   /**
    * Matching is exact and case-sensitive, because a String switch compares with equals. A null
    * key throws NullPointerException when the switch computes its hash code. The Context is used
    * only when a case matches, so an unknown key with a null Context still returns "".
    */
   public static String getSettingLabel(Context context, String key) {
      String label;
      // The numeric arguments are resource ids passed to Context.getString, which resolves them
      // against the current locale. Adding a key requires an id that exists in the app's
      // resources, otherwise getString throws Resources.NotFoundException at runtime.
      switch(key) {
      case "closeFlush":
         label = context.getString(2131755135);
         break;
      case "autoFreshenerDeo":
         label = context.getString(2131755200);
         break;
      // All nine foot-function variants fall through to one label; for example
      // "footFunctionSetSmart" and "footFunctionSet" both reach the getString call at the end of
      // this group.
      case "footFunctionSetOnOffDefaultOff":
      case "footFunctionSet":
      case "footFunctionSetOnOff":
      case "footFunctionSetSmart":
      case "footFunctionSetNoFlip":
      case "footFunctionSetSmartNoNormal":
      case "footFunctionSetOpenLid":
      case "footFunctionSetUserChoice":
      case "footFunctionSetUserChoice2":
         label = context.getString(2131755199);
         break;
      case "standBy":
         label = context.getString(2131755516);
         break;
      case "selfClean":
         label = context.getString(2131755131);
         break;
      case "autoFlushTime":
      case "autoFlushTimeThree":
         label = context.getString(2131755068);
         break;
      case "sensorDistance67":
      case "sensorDistance":
      case "sensorDistance2":
      case "sensorDistance60G":
         label = context.getString(2131755487);
         break;
      case "knobLightColor":
         label = context.getString(2131755240);
         break;
      case "autoFoamShieldFlip":
         label = context.getString(2131755193);
         break;
      case "hostVolume":
         label = context.getString(2131755223);
         break;
      case "recoveryHostData":
         label = context.getString(2131755448);
         break;
      case "urinationTestDefaultOff":
      case "urinationTest":
         label = context.getString(2131755537);
         break;
      case "preWettingOpenLid":
      case "prewetting":
         label = context.getString(2131755427);
         break;
      // This key and "leaveSeatAutoFlush" differ only by the suffix but map to different
      // resources, because matching is on the whole key, not a prefix.
      case "leaveSeatAutoFlushSet":
         label = context.getString(2131755246);
         break;
      case "nightLightSensor":
      case "nightLight":
      case "nightLightOnOff":
      case "nightLightPeopleSensor":
         label = context.getString(2131755342);
         break;
      case "autoCloseFlushCoverAction":
         label = context.getString(2131755065);
         break;
      case "autoDeo":
         label = context.getString(2131755157);
         break;
      case "gestureFlip":
         label = context.getString(2131755211);
         break;
      case "autoFoamShieldSet":
         label = context.getString(2131755070);
         break;
      case "rearLidLight":
         label = context.getString(2131755447);
         break;
      case "aiSelfCleanSet":
         label = context.getString(2131755051);
         break;
      case "eco":
      case "powerSaving":
         label = context.getString(2131755426);
         break;
      case "peopleLeaveFlushTime":
         label = context.getString(2131755418);
         break;
      case "ringLight":
         label = context.getString(2131755462);
         break;
      case "nozzleClean":
         label = context.getString(2131755354);
         break;
      case "autoPlasmaSterilize":
         label = context.getString(2131755075);
         break;
      case "leaveSeatAutoFlush":
         label = context.getString(2131755245);
         break;
      case "waterOut":
         label = context.getString(2131755564);
         break;
      case "ambientLight":
         label = context.getString(2131755055);
         break;
      case "sitReminder":
         label = context.getString(2131755497);
         break;
      case "autoSensingFlip":
         label = context.getString(2131755077);
         break;
      // The plain key is separate from "autoFoamShieldSet", "autoFoamShieldFlip" and
      // "autoFoamShieldSeated", and each of the four reads its own resource.
      case "autoFoamShield":
         label = context.getString(2131755069);
         break;
      case "autoCloseFlushMode":
      case "autoCloseFlushModeDefaultSmart":
         label = context.getString(2131755066);
         break;
      // "seatTempThree" shares the label of "seatTemp", while "seatTempAdjust" further down has a
      // label of its own.
      case "seatTemp":
      case "seatTempThree":
         label = context.getString(2131755498);
         break;
      case "nightLightColor":
         label = context.getString(2131755411);
         break;
      case "urinationFlushTimeSet":
         label = context.getString(2131755538);
         break;
      case "knobLightBrightness":
         label = context.getString(2131755239);
         break;
      case "remotePair":
         label = context.getString(2131755451);
         break;
      case "strongSterilize":
         label = context.getString(2131755522);
         break;
      case "autoFoamShieldSeated":
         label = context.getString(2131755485);
         break;
      case "autoFlip":
         label = context.getString(2131755067);
         break;
      case "speechRecognition":
         label = context.getString(2131755557);
         break;
      case "descaling":
         label = context.getString(2131755128);
         break;
      case "waterPressure":
         label = context.getString(2131755196);
         break;
      case "autoClose":
         label = context.getString(2131755064);
         break;
      case "autoFlush":
         label = context.getString(2131755197);
         break;
      case "seatTempAdjust":
         label = context.getString(2131755482);
         break;
      case "vibrateMassage":
         label = context.getString(2131755555);
         break;
      // Unlisted keys, including "" and keys with different letter case, end here and return an
      // empty label, so callers can treat an empty result as "no label known".
      default:
         label = "";
         break;
      }

      // Every branch assigns label before break, so it is always set when execution reaches this
      // return.
      return label;
   }
}

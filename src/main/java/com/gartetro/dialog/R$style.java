/*
 * Integer IDs of two style resources, resolved by the platform when applied.
 */
package com.gartetro.dialog;

public final class R$style {
   public static final int DialogTheme = 2131820778;
   public static final int main_menu_animStyle = 2131821312;
}

/*
 * Integer IDs of three string resources, resolved to text through the platform.
 */
package com.gartetro.dialog;

public final class R$string {
   public static final int cancel = 2131755117;
   public static final int loading = 2131755251;
   public static final int ok = 2131755356;
}

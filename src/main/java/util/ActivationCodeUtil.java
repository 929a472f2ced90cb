package util;

/**
 * Decodes an activation code to the device serial it was issued for. The scheme is the maker's
 * and is not part of this project, so no code decodes to a serial: decode returns null for every
 * input and ActivationActivity refuses every code. This check stays in force.
 */
public final class ActivationCodeUtil {

    private ActivationCodeUtil() {
    }

    /** Returns the serial the code was issued for; here always null, so no code matches. */
    public static String decode(String code) {
        return null;
    }
}

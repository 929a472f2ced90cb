/*
 * Shortens an activation code to a prefix chosen by its length; the code must have at least eight
 * characters, or substring throws.
 */
package com.elvenia.controller.bluetooth;

public abstract class CodeUtil {
    /**
     * 截取激活码：长度为20时取前12位，否则取前8位
     */
    public static String truncateCode(String code){
        if (code.length() == 20){
            return code.substring(0, 12);
        } else {
            return code.substring(0, 8);
        }
    }
}

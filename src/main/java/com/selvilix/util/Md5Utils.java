/*
 * Hashes a string's UTF-8 bytes with MD5 into a 32-character lowercase hex string.
 */
package com.selvilix.util;

import java.security.MessageDigest;

public class Md5Utils {
    /***
     * 计算字符串的MD5值（小写十六进制），失败时返回null
     */
    public static String md5(String str) {
        String md5Str = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final byte[] buffer = digest.digest(str.getBytes("UTF-8"));

            final StringBuilder stringBuilder = new StringBuilder();
            for (final byte b : buffer) {
                // %2h pads to width 2 with a space, so byte 0x0A gives " a", which the replace
                // turns into "0a". The mask b & 0xFF maps negative bytes into 0..255.
                stringBuilder.append(String.format("%2h", (b & 0xFF)));
            }

            md5Str = stringBuilder.toString().replace(' ', '0');
            md5Str = md5Str.toLowerCase();

            return md5Str;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}

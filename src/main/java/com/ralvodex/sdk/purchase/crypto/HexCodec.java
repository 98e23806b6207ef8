/*
 * Converts bytes to and from hex characters; decode expects digit pairs as encode writes them.
 */
package com.ralvodex.sdk.purchase.crypto;

/** Hex text of bytes, two lower-case digits a byte. */
public class HexCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static char[] encode(byte[] data) {
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask removes sign extension: the byte 0xA5 is -91, -91 >> 4 is -6, and -6 & 0xf
            // is 10, giving 'a'.
            hex[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
            hex[2 * i + 1] = DIGITS[data[i] & 0xf];
        }
        return hex;
    }

    public static byte[] decode(char[] hex) {
        // An input of odd length ignores its last character.
        byte[] data = new byte[hex.length / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (Character.digit(hex[2 * i], 16) << 4 | Character.digit(hex[2 * i + 1], 16));
        }
        return data;
    }
}

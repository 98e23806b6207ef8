/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. The String overloads turn UTF-8
 * text into bytes, use a built-in key and write the ciphertext as hex through HexCodec, and
 * decrypt undoes these steps in reverse order. The byte overloads take any key, and both
 * directions share doCipher, which sets up the cipher with the same fixed IV each time.
 */
package com.ralvodex.sdk.purchase.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public AesCipher() {
    }

    public static String encrypt(String source) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // PKCS5 always adds padding: a 5-byte input becomes one 16-byte block, and a 16-byte input
        // becomes 32 bytes.
        return String.copyValueOf(HexCodec.encode(encrypt(source.getBytes("UTF-8"), "PLACEHOLDER_KEY!".getBytes("UTF-8"))));
    }

    public static byte[] encrypt(byte[] content, byte[] keyBytes) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCipher(content, keyBytes, Cipher.ENCRYPT_MODE);
    }

    private static byte[] doCipher(byte[] content, byte[] keyBytes, int mode) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        // CBC needs an IV of exactly 16 bytes, or init throws InvalidAlgorithmParameterException.
        byte[] iv = "PLACEHOLDER_IV!!".getBytes("UTF-8");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, ivSpec);
        // On decrypt, a wrong key or corrupted data usually shows up as BadPaddingException, and a
        // length that isn't a multiple of 16 gives IllegalBlockSizeException.
        return cipher.doFinal(content);
    }

    public static String decrypt(String hexString) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The hex is decoded back to bytes first, and the plaintext bytes are then read as UTF-8.
        byte[] decryptedBytes = decrypt(HexCodec.decode(hexString.toCharArray()), "PLACEHOLDER_KEY!".getBytes("UTF-8"));
        return new String(decryptedBytes, "UTF-8");
    }

    public static byte[] decrypt(byte[] content, byte[] keyBytes) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCipher(content, keyBytes, Cipher.DECRYPT_MODE);
    }
}

/*
 * Encrypts and decrypts byte arrays with AES in CBC mode; each call builds a new Cipher from the
 * caller's key and IV.
 */
package com.quaralia.core.util.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding.
 */
public class AESCrypto {
    public static byte[] encryptData(byte[] data, byte[] iv, SecretKeySpec key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, iv, key).doFinal(data);
    }

    public static byte[] decryptData(byte[] data, byte[] iv, SecretKeySpec key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, iv, key).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] iv, SecretKeySpec key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // CBC needs a 16-byte IV, and the key length selects AES-128, -192 or -256; a wrong size
        // or padding throws to the caller.
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }
}

/*
 * Hashes a file's content with MD5, reading it in 8 KB chunks so large files are never held in
 * memory.
 */
package com.quaralia.core.util.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5Util {
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            // BigInteger(1, …) reads the digest as positive and %032x pads leading zeros, so a
            // hash starting with byte 0x0a still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            // Any read or digest error gives "".
            return "";
        }
    }
}

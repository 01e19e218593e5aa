/*
 * Produces MD5 digests of strings or bytes as uppercase hexadecimal, returning null instead of a
 * hash for empty or null input.
 */
package com.daldarel.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    public static String DES_TRANSFORMATION = "DES/ECB/NoPadding";
    public static String DESEDE_TRANSFORMATION = "DESede/ECB/NoPadding";
    public static String AES_TRANSFORMATION = "AES/ECB/NoPadding";

    public static String md5String(final String s) {
        // getBytes uses the platform default charset, so non-ASCII text hashes according to that
        // charset.
        return md5Hex(s.getBytes());
    }

    public static String md5Hex(final byte[] data) {
        return toHexString(md5(data));
    }

    public static byte[] md5(final byte[] data) {
        return digest(data, "MD5");
    }

    private static byte[] digest(final byte[] data, final String algorithm) {
        byte[] digest = null;
        // Null or empty data skips hashing and yields null, which toHexString passes on as null.
        if (data != null && data.length > 0) {
            try {
                final MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(data);
                digest = md.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return digest;
    }

    private static String toHexString(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        final int len = bytes.length;
        if (len <= 0) {
            return null;
        }

        // Two hex characters per byte, so a 16-byte MD5 digest gives 32 characters.
        final char[] chars = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // The byte widens to an int with its sign before the shift, and the mask keeps only
            // the high nibble. For example 0xAB gives 'A' here and 'B' on the next line.
            chars[j++] = HEX_DIGITS[bytes[i] >>> 4 & 0x0f];
            chars[j++] = HEX_DIGITS[bytes[i] & 0x0f];
        }

        return new String(chars);
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
}

/*
 * Computes the MD5 digest of UTF-8 text and returns it as hex.
 */
package com.syvovan.commonlib.util.secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要
 */
public class SecureUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 text (32 characters).
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two hex digits, with negatives printed
                // unsigned, giving the 32 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this case is not expected and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}

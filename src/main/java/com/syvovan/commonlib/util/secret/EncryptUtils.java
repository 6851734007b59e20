package com.syvovan.commonlib.util.secret;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Body encoding of the app's server protocol: a plain, reversible encoding, Base64 of the UTF-8
 * text. The local server uses the same.
 */
public class EncryptUtils {

    public static String Encrypt(String text) {
        // NO_WRAP gives one line with no trailing newline: "hi" becomes "aGk=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String Decrypt(String text) {
        // Input that is not valid Base64 throws IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}

/*
 * Both public digests share digest, which hashes the UTF-8 bytes of the text and Base64-encodes
 * the result. Chaining them gives the password form the class describes.
 */
package cz.solmetro.amber.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of text as Base64 strings. The stored password is toSHA256(toSHA1(plain)), and that is
 * what the server expects as the password in HTTP Basic authentication.
 */
public final class EncryptionUtils {

    private EncryptionUtils() {
    }

    /**
     * Base64 (no line breaks) of the SHA-1 of the UTF-8 text: 28 characters.
     */
    public static String toSHA1(String text) {
        return digest("SHA-1", text);
    }

    /**
     * Base64 (no line breaks) of the SHA-256 of the UTF-8 text: 44 characters.
     */
    public static String toSHA256(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // UTF-8 fixes the bytes, so the same text gives the same digest on any device whatever
            // its default charset. A null text throws NullPointerException.
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP leaves out line breaks: 20 SHA-1 bytes give 28 characters ending in one '=',
            // and 32 SHA-256 bytes give 44.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1 and SHA-256.
            throw new IllegalStateException(e);
        }
    }
}

package cz.solmetro.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Part of the stand-in for the vendor's sync server (not available): the password hash the
 * client keeps and sends in its Basic authorization, SHA256(SHA1(password)). Each digest is a
 * Base64 string and the SHA-256 is taken of the UTF-8 bytes of the SHA-1 string.
 */
public final class Passwords {

    private Passwords() {
    }

    public static String hash(String plainPassword) {
        return sha256(sha1(plainPassword));
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    public static String sha256(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}

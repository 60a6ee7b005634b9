package au.com.welvavan.evie.Models;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as lowercase hex, of strings and of files.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /**
     * SHA-1 of the UTF-8 bytes of the text; null is hashed as "".
     */
    public static String hash(String text) {
        MessageDigest digest = sha1();
        // Null and "" give the same hash, so the hash cannot tell them apart.
        digest.update((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return hex(digest.digest());
    }

    /**
     * SHA-1 of the file's bytes, or null when the file cannot be read, so a stored hash never
     * matches an unreadable file.
     */
    public static String hashFile(File file) {
        if (file == null) {
            return null;
        }
        MessageDigest digest = sha1();
        // Reading in 8192-byte chunks means a large file is never held in memory whole.
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes read this time are added, since the rest of the buffer may still
                // hold the previous chunk.
                digest.update(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        }
        return hex(digest.digest());
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected, and callers need no
            // catch.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits of a negative byte, and every byte gives
            // two digits, e.g. 0x0F gives "0f".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}

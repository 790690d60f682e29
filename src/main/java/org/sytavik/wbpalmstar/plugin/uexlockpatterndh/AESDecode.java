/*
 * encode and decode are inverse static helpers. Both make the same 16-byte AES key by hashing the
 * key string with SHA-256 and keeping the first half. Both use one layout: a 16-byte IV followed
 * by the cipher text, in Base64 with no line breaks. Any failure, from bad Base64 to a wrong key
 * or broken padding, is printed and returned as null, so callers check for null rather than catch
 * exceptions.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatterndh;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES (CBC, random IV before the cipher text) with a 128-bit key made from the key string; Base64 text. */
public class AESDecode {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    public static String encode(String key, String text) {
        if (text == null) {
            return null;
        }
        try {
            // A fresh random IV on every call, so the same text encodes differently each time.
            // decode reads it back from the first 16 bytes.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf extends the IV with zeros to the full length, and the cipher text then fills
            // the tail. A 20-byte text gives 16 + 32 bytes.
            byte[] out = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The plain text, or null for null or text that this key did not encode. */
    public static String decode(String key, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // Input shorter than 16 bytes fails here or in doFinal and returns null.
            cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec key(String key) throws Exception {
        // SHA-256 of the string's UTF-8 bytes. A null key throws here, and the callers then return
        // null.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}

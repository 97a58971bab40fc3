/*
 * Makes random 16-character keys and turns UTF-8 text into Base64 cipher text and back. encrypt
 * and decrypt are inverse only when both get the same key string, whose UTF-8 bytes serve as the
 * AES key.
 */
package cn.galdetix.abase.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the older requests (fengGong "No"): AES/ECB/PKCS5Padding with a 16-character key, Base64 text.
 */
public class AESUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh 16-character key (AES-128), made for every request.
     */
    public static String getKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each character is drawn uniformly by SecureRandom from an ASCII alphabet, so the
            // key's UTF-8 form is exactly 16 bytes, the size AES-128 needs.
            key.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return key.toString();
    }

    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A key whose UTF-8 form is not 16, 24 or 32 bytes makes init throw InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // NO_WRAP keeps the output on one line, so it can go into a header or a query value
        // without line breaks.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // A wrong key or altered text usually fails in doFinal with BadPaddingException, which is
        // thrown to the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}

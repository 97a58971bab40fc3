/*
 * Uses the same key generator as AESUtils, so one key works with either class, but text encrypted
 * by one class cannot be read by the other because the formats differ.
 */
package cn.galdetix.abase.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the current requests (fengGong, the default): AES/CBC/PKCS5Padding with a 16-character key and a random
 * 16-byte IV sent in front of the cipher text, all Base64.
 */
public class AESUtils2 {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getKey() {
        return AESUtils.getKey();
    }

    public static String encrypt(String data, String key) throws Exception {
        byte[] iv = new byte[16];
        // A new IV on every call, so encrypting the same text twice gives different output.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // The output is 16 IV bytes followed by the cipher text; for example, a 10-byte text pads
        // to 16 bytes, which gives 32 bytes and 44 Base64 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 decoded bytes are taken as the IV; input that decodes to fewer than 16
        // bytes fails here with IllegalArgumentException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}

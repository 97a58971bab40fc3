/*
 * Wraps RSA key generation, export of keys as Base64, and public-key encryption and private-key
 * decryption of short strings. genKeyPair keeps the keys as objects in a map, and getPublicKey and
 * getPrivateKey must receive that same map to export them. encryptByPublicKey and
 * decryptByPrivateKey parse their Base64 key again on every call, so a matching pair means the
 * X.509 text and the PKCS#8 text exported from one map. The getEncryptAk helpers encrypt an AES
 * key string with one of the built-in server keys.
 */
package cn.galdetix.abase.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA for the request encryption: the client makes a key pair per request (its public key travels in the request,
 * the private key decrypts the reply's AES key), and the AES key of a request is encrypted with the public key of
 * the server that answers it. Keys are Base64 (X.509 public, PKCS#8 private), RSA/ECB/PKCS1Padding.
 */
public class RSAUtils {
    /**
     * Map keys shared by genKeyPair and the two getters; a map that lacks these entries makes the
     * getters throw NullPointerException.
     */
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";
    /**
     * PKCS#1 v1.5 padding caps one block: a 1024-bit key takes at most 117 bytes of input, which
     * is ample for a 16-character AES key.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    // Server public keys by serverPukType: 0 Ysq, 1 Ysqgj, 3 Ytc, 4 Ysq2
    public static final String SPUK_YSQ = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCLDVz1+zACEtmOslloRbmPisZvw0FSy27CcxBbcuZfizZCognPIHAfXYbZgyItaO7ItpIWog1CuSZbUFXR2WeVAUQCxWKYhzY5TALOAJgbFzg47mHQkqGpXhsbhZeLVXJb8/4K5ZrTLVtqQKEXgLyysps0c08DeLzsp5cT5F3LAQIDAQAB";
    public static final String SPUK_YSQGJ = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAtEAu92U2vnJtmXgXg0HcWeZLzpDx0iOqQrZxTdJ8AO1YtWGbnro8JYeAMKsKLx7gcoVf8EIKI1Y9efCq3Mrrh6fQpp0qMqCKkq8tAa1xkKUNfCAWKiV8rcAI2rI1oboXCgN8zgG2C5c5QTxQRMc8vDi58ZbYsn/MxfRhtMGLtQIDAQAB";
    public static final String SPUK_YTC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMXR2Y4760gSrttO1PhRXnpluyUImvGCpyOceGfDX/qECdh47QF2g8FejL5edkHsONOgdzKb3a69fIg7Sva48d4IG1ecK6XHOyAtzVQLG8RMZKyxK1NjMt9Wlg+e+sWtGgq4lyn44RwmJiPYfqZix2tqYyk6M84qb+fu83vU0yOwIDAQAB";
    public static final String SPUK_YSQ2 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcf7d3TzX43W32V1rXPmGfyOFZsbjILpR0RVnhBWaRrl9MiD0w06XWZm+4laf4mTUeXU+HNeydbribEEk1uJEiGU1O3rTV0oerk68VYDzpvEjQyzBYl6P/XH/4QIeRaB6UDvid/pRIOED3k3qeXqJIQce1irbDcEUyD2mwxIDEpwIDAQAB";

    public static Map<String, Object> genKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit modulus gives 128-byte cipher text, which is 172 Base64 characters.
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<>(2);
        keyMap.put(PUBLIC_KEY, keyPair.getPublic());
        keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
        return keyMap;
    }

    public static String getPublicKey(Map<String, Object> keyMap) {
        // Exported as X.509 SubjectPublicKeyInfo DER, the form encryptByPublicKey parses.
        return Base64.encodeToString(((PublicKey) keyMap.get(PUBLIC_KEY)).getEncoded(), Base64.NO_WRAP);
    }

    public static String getPrivateKey(Map<String, Object> keyMap) {
        // Exported as PKCS#8 DER, the form decryptByPrivateKey parses.
        return Base64.encodeToString(((PrivateKey) keyMap.get(PRIVATE_KEY)).getEncoded(), Base64.NO_WRAP);
    }

    public static String encryptByPublicKey(String data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Input over the padding limit fails in doFinal; the random padding makes two encryptions
        // of the same text differ.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
        // Malformed Base64 or a key in a form other than PKCS#8 throws before any decryption
        // happens.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Cipher text made with a different public key usually fails with BadPaddingException.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * Each wrapper names one server key; the caller must pick the one for the server that receives
     * the request, since only that server can recover the AES key.
     */
    public static String getEncryptAkBySpukYsq(String ak) throws Exception {
        return encryptByPublicKey(ak, SPUK_YSQ);
    }

    public static String getEncryptAkBySpukYsqgj(String ak) throws Exception {
        return encryptByPublicKey(ak, SPUK_YSQGJ);
    }

    public static String getEncryptAkBySpukYtc(String ak) throws Exception {
        return encryptByPublicKey(ak, SPUK_YTC);
    }

    public static String getEncryptAkBySpukYsq2(String ak) throws Exception {
        return encryptByPublicKey(ak, SPUK_YSQ2);
    }
}

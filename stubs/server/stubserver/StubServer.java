// Backend stand-in: a small working replacement for the app's servers (member service, orders, agreements, pay center,
// version and update checks). JDK HttpServer, in-memory state, routes by path; it speaks the app's own request
// encryption (the other half of BasePresenter.encrypt / BaseBeanTest). Not part of the app; test class path only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in. {@link #start(int)} registers every route class; a route is a {@link Handler} for one path.
 * <p>
 * <b>Reading a request.</b> {@link Exchange#param(String)} gives a query or form field, {@link Exchange#header(String)}
 * and {@link Exchange#body()} the rest. What BasePresenter.encrypt prepared arrives as the payload: the URL/form
 * field {@code params}, or else the JSON body ({@code {"name":"value"}} or the value itself). The header
 * {@code encryptAk} tells its kind:
 * <ul>
 * <li>absent (interfaceType 1 and 10): no payload; read the fields with {@code param(..)}.</li>
 * <li>{@code aprk} (interfaceType 2, or 0 with notEncrypt): the payload is the plain request JSON.</li>
 * <li>else (interfaceType 0): the AES key RSA-encrypted with one of the four server public keys (serverPukType
 * 0 Ysq, 1 Ysqgj, 3 Ytc, 4 Ysq2); the payload is the request JSON AES-encrypted with it (AESUtils2, CBC with the IV
 * in front; or AESUtils, ECB, when the header {@code fengGong} is {@code No}). The server decrypts both.</li>
 * </ul>
 * {@link Exchange#request()} is the request JSON either way (token, timestamp, businessParams, pageInfo and, when
 * encrypted, clientRsaPublicKey); {@link Exchange#business()} its businessParams; {@link Exchange#serverKey()} the
 * name of the key that decrypted it.
 * <p>
 * <b>Replying.</b> A handler returns a String (sent as is), any other object (sent as Gson JSON), or null (404).
 * For the envelope BaseTestSubscriber reads, return {@link Exchange#reply(int, String, Object)}: {@code code},
 * {@code msg} and {@code data}; add {@code datas}, {@code power} or {@code pageInfo} to the map as needed. For an
 * encrypted request {@code data} goes out encrypted with a fresh AES key, itself RSA-encrypted with the request's
 * clientRsaPublicKey: header {@code Server-AESKey} with AESUtils2 (and {@code data} as {@code {"encryptData":..}} for
 * the Ytc key or when the header {@code encryptField} is {@code data.encryptData}), or header {@code Client-AESKey}
 * with AESUtils when the request had {@code fengGong: No}. Plain requests get {@code data} as plain JSON.
 */
public class StubServer {
    static final Gson GSON = new Gson();
    static final String[] KEY_NAMES = {"Ysq", "Ysqgj", "Ytc", "Ysq2"};
    // Private halves of the server keys whose public halves are the constants in cn.galdetix.abase.utils.RSAUtils.
    private static final String[] PRIVATE_KEYS = {
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAIsNXPX7MAIS2Y6yWWhFuY+Kxm/DQVLLbsJzEFty5l+LNkKiCc8gcB9dhtmDIi1o7si2khaiDUK5JltQVdHZZ5UBRALFYpiHNjlMAs4AmBsXODjuYdCSoaleGxuFl4tVclvz/grlmtMtW2pAoReAvLKymzRzTwN4vOynlxPkXcsBAgMBAAECgYAp8LrkOoItbfAOuT58U+N3Jx1ZImR2i4N5xOjfHFXd5YhVKriYr6kB3NzKiGHrnmW/Rknj57bmNCAclKt94vv5pAsxNhoNZanvAoajUtpun6TJmCsFFqXPMRmCUzyQBOpm9w60T+l4hUpo/+5Rx24rEAI+eKEVP0WfBXneA8wLjQJBANBU3AjUL0KZmhW2BMp1OHgCbmlYooRrShXmASyTbqT6qt3/ZZKtodA6EV9OAkCXXMEbKIHArQbTGDbAIj6bqjMCQQCq3m2temH3p0WSuNL7pzyubA1cFxX4n+XlCJKCXqKo81koDXGhBexj+B7rqwyTpA29a7Uirzi31j6LyrZCVWn7AkBZXd2Zh/PR/PQFFjSN6KTVji1w0U29wgxgwm6EgaX37XN4kYMv3X3JRe+H033R2Vw3lf/VUSKoB8ueSOMnujzTAkEApgRPlEpgfXtswc4KULCA6QfbQyq7EkJp4Eqf70N7z6QBcET/rnBO6iLeCCS9p4WyQ+UurXCKLzReuPxQccsDmQJAfAi6JmKHWjht0ia9L0ru72HDNenzmbIX5OrZUW7S/PFQedcWTUFStrlqmdZIm7UBaMZBzQq75z9HbdQ6Vd8TWA==",
            "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAIC0QC73ZTa+cm2ZeBeDQdxZ5kvOkPHSI6pCtnFN0nwA7Vi1YZueujwlh4AwqwovHuByhV/wQgojVj158KrcyuuHp9CmnSoyoIqSry0BrXGQpQ18IBYqJXytwAjasjWhuhcKA3zOAbYLlzlBPFBExzy8OLnxltiyf8zF9GG0wYu1AgMBAAECgYAdB0qwrSj9c3AAq0wsVXT926L3NyR2/lP/+2MF5C0UverKhsJ4pJDRrw9ESPXS6rTWn83YSSrD+Ztia0Xua7Uyn3HNX1ijBasVU91Ffxw5YgdSRRm/jFcbVC8qfr9PWKYK7K8ZoPNDRBJmQzBbPmGuH5UOUnks6iZSuIFrZj19owJBALpZ9DsyT8OqimlTjzw6RC2WFXnq5IeMcTIvUsqxJDc3V7PY/RUqbKBhiG08U/brS0lbyeRl+DbAFq02LqfS79cCQQCwzp80Bcg8DwkFZutYSx5iZZWWHrPheLmKrRgFHSqZOMtTdr17A6MJ3aBzl4t5yjwE/0hnU9HehfsZKjO2619TAkBg16KOqOS+4H+xoNUNDZKkxhw/EYzVzGx/EgzKfSg+8anIMvnC6BsvdcA6VGGmLj0f0G2pHjzR5x1hwoiYeoxdAkEAmeDacl5t7MdxJIB0Z33JTf33eJX0HFIDuYv4kcrWnk/tthBrzLpXlWiMEs5cF31JS1ga3cL3ruGQrlAqfhLP/QJBAI8FC1Ic0QmffgqfwcyJc3eOiigNiJ0Hq0AldbWw0PJPEbDKvyZSQnK7J1+ehwOLvzv903zDd/jSgpK4J5da8bI=",
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMxdHZjjvrSBKu207U+FFeemW7JQia8YKnI5x4Z8Nf+oQJ2HjtAXaDwV6Mvl52Qew406B3Mpvdrr18iDtK9rjx3ggbV5wrpcc7IC3NVAsbxExkrLErU2My31aWD576xa0aCriXKfjhHCYmI9h+pmLHa2pjKTozzipv5+7ze9TTI7AgMBAAECgYBUnKDqcjC9D1W0wVoXuGRPWsNQWqQGyJyaWm3PspGw3fqSvlNUuLxBVFjkQrXA8DPKvyHifn/KqibXMCCZGJFR8U3cDK+UBgraEAz3/6lUkEu84JkWwuYoVCWHG8bilRK2JdFJ3witfZHvkKuhpNJ0d/YlkALwov5cFk2CA2AEwQJBANHlfbq5+JLwVui5mJHzkBrIvczEplNndEWA5vVbkf5hz4Fty8wSsHurOQf3ISNSO4E5CdvFRdCz+ycjE7kgnJECQQD5QITcJy++A3CV8se5gTQhYhgh7jVEJx3hXa5UhyLoxkiaLZ5BosYv3sHH4sU4BUKQVTy8sV7tbYChA6HimvgLAkA6x4rDLOtYsueTus3oKY40gfztCDEP8EvWXvfOxDsJQvjqZQYKez1jFJsfCO0FyDSTxpZlLkST4qM13ZPbZy+RAkEAypv4o+CyvVmcdjdwxMlTL+PGTCaPZAQMFPsKz6k95kvwDmwQnbgMNDN1/97FhAE6l4rCIXxo9sUxbzE9sa9Y+wJAWKVA8StlSXuNGKpLZxPt//uCoY8f9egKlJf2f9m1sHjMxwtLNy2UeRM6M+M6kRAeDaSvGGo/dClByOjKU9iwhg==",
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAJx/t3dPNfjdbfZXWtc+YZ/I4VmxuMgulHRFWeEFZpGuX0yIPTDTpdZmb7iVp/iZNR5dT4c17J1uuJsQSTW4kSIZTU7etNXSh6uTrxVgPOm8SNDLMFiXo/9cf/hAh5FoHpQO+J3+lEg4QPeTep5eokhBx7WKtsNwRTIPabDEgMSnAgMBAAECgYAKhSVanlcE9zGcpSukm3tph9HqOyGuRz9Qf5b2ouvNsDiUxvXCEgAsZO9uq5TCh94DwAcIEk5pGNfNCK+7LkCHPN1wwFKbJhh/Q0L/+3fAR7CeopA8P+m4GzZKmjwKIDgK4RTleVPR+D0HRg5atWv/vuFmjDqvHbyOrwVp9c0etQJBAMVjgVWnUmgjFA3nMLxe8trBBEUhJCNNIaBy4o+Vbtuk84NDRqJyw9MD3OI868AcLzAeqdfO/erTJ0+MMwXa4f0CQQDK9/mJq9Vd64eV63/3w11ydelVzqgN1ic3tqEJFtbJ1CBg8/rO2bS9KHIc2g3dGGg4f3GV9BmF0CeJuxd1xkBzAkBnqAmTYXr1FPbDFlWRlosSNap4Yx8HKsot6CbyIBdHYShAFmRRitMrTSwB4twq1qIxMukeW6UcXCaYr5dby8ZBAkBtNOtg9cHB3P6A3ctmxgk7ktHPR3gIqddEFNGkkFNVGPuq7ttd/KlQtbhgabrX4VACRiAZbNNmuk7rvmyrA9adAkEAsPT2Y9mooRBA86miNZOGm81qkWhxNlLPUmqbcsuAQsykCUQ+hJc2pEtcF1SE/KkRrArELBzsUXtP8eUbBkFADQ=="};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    public interface Handler {
        Object handle(Exchange ex) throws Exception;
    }

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            AgreementRoutes.register(s);
            VerifyCodeRoutes.register(s);
            PayRoutes.register(s);
            OrderRoutes.register(s);
            MemberRoutes.register(s);
            WebRoutes.register(s);
            UpdateRoutes.register(s);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] a) {
        System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 8089).url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A path ending in "*" answers every path that starts with what comes before the star. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    private void serve(HttpExchange he) {
        int status = 200;
        String out;
        Exchange ex = null;
        try {
            ex = new Exchange(he);
            Handler h = routes.get(ex.path);
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                String key = e.getKey();
                if (h == null && key.endsWith("*") && ex.path.startsWith(key.substring(0, key.length() - 1))) {
                    h = e.getValue();
                }
            }
            Object r = h == null ? null : h.handle(ex);
            if (r == null) {
                status = 404;
                out = "no route " + ex.path;
            } else {
                out = r instanceof String ? (String) r : GSON.toJson(r);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e);
        }
        try {
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            he.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (ex != null) {
                for (Map.Entry<String, String> e : ex.replyHeaders.entrySet()) {
                    he.getResponseHeaders().set(e.getKey(), e.getValue());
                }
            }
            he.sendResponseHeaders(status, b.length);
            OutputStream os = he.getResponseBody();
            os.write(b);
            os.close();
        } catch (Exception ignored) {
        } finally {
            he.close();
        }
    }

    public static final class Exchange {
        private final HttpExchange he;
        private final String method;
        private final String path;
        private final String body;
        private final Map<String, String> params = new HashMap<>();
        private final Map<String, String> replyHeaders = new LinkedHashMap<>();
        private JsonObject request;
        private String serverKey;
        private boolean fengGong;

        Exchange(HttpExchange he) throws Exception {
            this.he = he;
            method = he.getRequestMethod();
            path = he.getRequestURI().getPath();
            InputStream in = he.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bo.write(buf, 0, n);
            }
            body = new String(bo.toByteArray(), StandardCharsets.UTF_8);
            parse(he.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
            readPayload();
        }

        private void parse(String q) throws Exception {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void readPayload() throws Exception {
            String ak = header("encryptAk");
            if (ak == null) {
                return;
            }
            String payload = params.get("params");
            if (payload != null) {
                // URL and form params were GBK-encoded by the app (EncodedUtils.toGBK) before the usual encoding.
                payload = URLDecoder.decode(payload, "GBK");
            } else {
                payload = body.trim();
                if (payload.startsWith("{")) {
                    JsonObject o = JsonParser.parseString(payload).getAsJsonObject();
                    if (o.size() == 1 && o.entrySet().iterator().next().getValue().isJsonPrimitive()) {
                        payload = o.entrySet().iterator().next().getValue().getAsString();
                    }
                }
            }
            fengGong = !"No".equals(header("fengGong"));
            if (!"aprk".equals(ak)) {
                String aesKey = null;
                for (int i = 0; i < PRIVATE_KEYS.length && aesKey == null; i++) {
                    try {
                        aesKey = rsaDecrypt(ak, PRIVATE_KEYS[i]);
                        serverKey = KEY_NAMES[i];
                    } catch (Exception wrongKey) {
                        aesKey = null;
                    }
                }
                if (aesKey == null) {
                    throw new IllegalArgumentException("encryptAk fits no server key");
                }
                payload = aes(Cipher.DECRYPT_MODE, fengGong, aesKey, payload);
            }
            request = JsonParser.parseString(payload).getAsJsonObject();
        }

        public String method() {
            return method;
        }

        public String path() {
            return path;
        }

        public String header(String name) {
            return he.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String body() {
            return body;
        }

        /** The plain or decrypted request JSON (see the class comment); null when the request carried none. */
        public JsonObject request() {
            return request;
        }

        /** businessParams of {@link #request()}, never null. */
        public JsonObject business() {
            JsonElement b = request == null ? null : request.get("businessParams");
            return b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        }

        public boolean encrypted() {
            return serverKey != null;
        }

        /** "Ysq", "Ysqgj", "Ytc" or "Ysq2": the server key that decrypted the request; null when plain. */
        public String serverKey() {
            return serverKey;
        }

        public void setHeader(String name, String value) {
            replyHeaders.put(name, value);
        }

        /** The response envelope; data (may be null) is encrypted when the request was. */
        public Map<String, Object> reply(int code, String msg, Object data) throws Exception {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("msg", msg);
            if (data != null && encrypted()) {
                String key = randomKey();
                String enc = aes(Cipher.ENCRYPT_MODE, fengGong, key, GSON.toJson(data));
                String rsa = rsaEncrypt(key, request.get("clientRsaPublicKey").getAsString());
                setHeader(fengGong ? "Server-AESKey" : "Client-AESKey", rsa);
                boolean ytc = fengGong && ("Ytc".equals(serverKey) || "data.encryptData".equals(header("encryptField")));
                if (ytc) {
                    Map<String, Object> holder = new LinkedHashMap<>();
                    holder.put("encryptData", enc);
                    m.put("data", holder);
                } else {
                    m.put("data", enc);
                }
            } else if (data != null) {
                m.put("data", data);
            }
            return m;
        }
    }

    static String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** AESUtils2 (cbc): AES/CBC/PKCS5Padding with a random IV in front; AESUtils: AES/ECB/PKCS5Padding. Base64. */
    static String aes(int mode, boolean cbc, String key, String data) throws Exception {
        SecretKeySpec k = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher c = Cipher.getInstance(cbc ? "AES/CBC/PKCS5Padding" : "AES/ECB/PKCS5Padding");
        if (mode == Cipher.DECRYPT_MODE) {
            byte[] in = Base64.getDecoder().decode(data);
            if (cbc) {
                c.init(mode, k, new IvParameterSpec(in, 0, 16));
                return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            }
            c.init(mode, k);
            return new String(c.doFinal(in), StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (cbc) {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            c.init(mode, k, new IvParameterSpec(iv));
            out.write(iv);
        } else {
            c.init(mode, k);
        }
        out.write(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static String rsaDecrypt(String data, String privateKey) throws Exception {
        PrivateKey k = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, k);
        return new String(c.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    static String rsaEncrypt(String data, String publicKey) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
        return Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}

/*
 * Gson-mapped response envelope that keeps data and datas as raw JSON trees and converts them only
 * when a getter is called with the wanted type. Encrypted payloads are opened in two steps: the
 * header key is first decrypted with the RSA private key, then used as the AES key for the body
 * text, which is finally parsed as JSON. Every getter returns null when its source is absent, JSON
 * null or an empty string.
 */
package cn.galdetix.abase.common;

import cn.galdetix.abase.exception.DecryptionFailedException;
import cn.galdetix.abase.utils.AESUtils;
import cn.galdetix.abase.utils.AESUtils2;
import cn.galdetix.abase.utils.RSAUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The response envelope of the new interfaces: code, msg, data (plain JSON, or encrypted text, or for the Ytc
 * server an object whose "encryptData" is the encrypted text), datas (a plain list), power and pageInfo.
 * The reply's AES key comes in a header, RSA-encrypted with the public key the request carried; prk is its
 * private half.
 */
public class BaseBeanTest {
    private int code;
    private String msg;
    private JsonElement data;
    private JsonElement datas;
    private List power;
    private BaseDataBean.PageInfoBean pageInfo;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List getPower() {
        return power;
    }

    public BaseDataBean.PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public <T> List<T> getDatas(Class<T> clazz) {
        // Builds the List<clazz> type at runtime so Gson creates elements of clazz instead of
        // generic maps.
        return isEmpty(datas) ? null : new Gson().fromJson(datas, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public Object getData(Type type) {
        return isEmpty(data) ? null : new Gson().fromJson(data, type);
    }

    /**
     * Key from the "Client-AESKey" header, data decrypted with AESUtils.
     */
    public Object getData(String prk, String aesKey, Type type) {
        // data must be a JSON string here, because getAsString is applied to it before decryption.
        return isEmpty(data) ? null : decrypt(false, data.getAsString(), prk, aesKey, type);
    }

    /**
     * Key from the "Server-AESKey" header, data decrypted with AESUtils2.
     */
    public Object getDataFengGong(String prk, String aesKey, Type type) {
        return isEmpty(data) ? null : decrypt(true, data.getAsString(), prk, aesKey, type);
    }

    /**
     * As getDataFengGong, with the encrypted text in data.encryptData.
     */
    public Object getDataFengGongYtc(String prk, String aesKey, Type type) {
        // data must be a JSON object here; when the encryptData member is absent, e is null and
        // the method returns null.
        JsonElement e = isEmpty(data) ? null : data.getAsJsonObject().get("encryptData");
        return isEmpty(e) ? null : decrypt(true, e.getAsString(), prk, aesKey, type);
    }

    private static boolean isEmpty(JsonElement e) {
        // An empty string counts as absent, so an empty encrypted field never reaches decryption.
        return e == null || e.isJsonNull() || (e.isJsonPrimitive() && e.getAsString().isEmpty());
    }

    private static Object decrypt(boolean fengGong, String text, String prk, String aesKey, Type type) {
        String json;
        try {
            String key = RSAUtils.decryptByPrivateKey(aesKey, prk);
            json = fengGong ? AESUtils2.decrypt(text, key) : AESUtils.decrypt(text, key);
        } catch (Exception e) {
            // Any RSA or AES failure is wrapped in the unchecked DecryptionFailedException; a
            // parse error in the decrypted JSON below is not wrapped and surfaces as Gson's own
            // exception.
            throw new DecryptionFailedException(e);
        }
        return new Gson().fromJson(json, type);
    }
}

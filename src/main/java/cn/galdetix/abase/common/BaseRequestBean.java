/*
 * Holds one outgoing request: a token and timestamp, a generic business-params payload, optional
 * paging, key and encryption fields set from outside, and the extra URL, form-data and raw-JSON
 * parts. A caller stores a prepared string with toGBK_Encrypt, then reads it back through
 * getAllUrlParams or bodys. Those two methods choose the route from the bodyFormDataName and
 * bodyRawName fields, while toGBK_Encrypt chooses from its own arguments, so both should carry the
 * same names. refresh resets the per-send state so one instance can be sent again.
 */
package cn.galdetix.abase.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.galdetix.abase.utils.EncodedUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Instances are serialized whole by toGBK through Gson, so any field added here also ends up in
 * that output.
 */
public class BaseRequestBean<BBPP extends BaseBusinessParamsBean> implements Serializable {
    public static final String ENCRYPT_FIELD_DATA = "data";
    public static final String ENCRYPT_FIELD_DATA_E_D = "data.encryptData";

    public static final int INTERFACE_TYPE_AGL_NEW = 0;
    public static final int INTERFACE_TYPE_AGL_OLD = 1;
    public static final int INTERFACE_TYPE_AGL_OTHER = 2;

    public static final int INTERFACE_TYPE_OTHER = 10;

    private String clientRsaPublicKey;
    private String prk;
    private String notEncrypt;
    private String fengGong;
    private String encryptField;
    private String encryptAk;

    private String gbk_Encrypt;
    private Map urlParams;
    private String bodyRawName;
    private String rawParam;
    private String bodyFormDataName;
    private List<FromDataBean> fromDataParams;

    private Integer serverPukType = 0;
    /**
     * Defaults to 0, the value of INTERFACE_TYPE_AGL_NEW; nothing in this class reads it apart
     * from that serialization.
     */
    private Integer interfaceType = 0;
    private Integer requestTag = 0;

    /**
     * Both values are taken when the object is built, so a reused instance keeps the old token and
     * time until refresh runs.
     */
    private String token = UserHelper.token;
    private Long timestamp = System.currentTimeMillis();
    public BBPP businessParams;
    private PageInfoBean pageInfo;

    public BaseRequestBean() {
    }

    public BaseRequestBean(BBPP businessParams) {
        this.businessParams = businessParams;
    }

    /**
     * Clears pageInfo, the key and encryption fields and gbk_Encrypt, but keeps businessParams,
     * urlParams, rawParam, fromDataParams, both body names and the three Integer settings.
     * toGBK_Encrypt must run again after this, or no "params" entry or form-data text part is
     * produced.
     */
    public void refresh() {
        this.token = UserHelper.token;
        this.timestamp = System.currentTimeMillis();
        this.pageInfo = null;

        this.clientRsaPublicKey = null;
        this.prk = null;
        this.notEncrypt = null;
        this.fengGong = null;
        this.encryptField = null;
        this.encryptAk = null;
        this.gbk_Encrypt = null;
    }

    public BBPP getBusinessParams() {
        return businessParams;
    }

    public void setBusinessParams(@NonNull BBPP businessParams) {
        this.businessParams = businessParams;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Integer getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(Integer requestTag) {
        this.requestTag = requestTag;
    }

    public String getBodyRawName() {
        return bodyRawName;
    }

    public void setBodyRawName(String bodyRawName) {
        this.bodyRawName = bodyRawName;
    }

    public String getBodyFormDataName() {
        return bodyFormDataName;
    }

    public void setBodyFormDataName(String bodyFormDataName) {
        this.bodyFormDataName = bodyFormDataName;
    }

    public String getEncryptField() {
        return encryptField;
    }

    public void setEncryptField(String encryptField) {
        this.encryptField = encryptField;
    }

    public Integer getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(Integer interfaceType) {
        this.interfaceType = interfaceType;
    }

    public Integer getServerPukType() {
        return serverPukType;
    }

    public void setServerPukType(Integer serverPukType) {
        this.serverPukType = serverPukType;
    }

    public String getFengGong() {
        return fengGong;
    }

    public void setFengGong(String fengGong) {
        this.fengGong = fengGong;
    }

    public String getNotEncrypt() {
        return notEncrypt;
    }

    public void setNotEncrypt(String notEncrypt) {
        this.notEncrypt = notEncrypt;
    }

    /**
     * Reads clientRsaPublicKey; Gson writes it under that field name, not under "puk".
     */
    public String getPuk() {
        return clientRsaPublicKey;
    }

    public void setPuk(String puk) {
        this.clientRsaPublicKey = puk;
    }

    public String getPrk() {
        return prk;
    }

    public void setPrk(String prk) {
        this.prk = prk;
    }

    public String getEncryptAk() {
        return encryptAk;
    }

    public void setEncryptAk(String encryptAk) {
        this.encryptAk = encryptAk;
    }

    /**
     * Serializes every non-transient field of this object, the URL and form-data lists included,
     * then passes the JSON through EncodedUtils.toGBK.
     */
    public String toGBK() {
        return EncodedUtils.toGBK(new Gson().toJson(this));
    }


    /**
     * An input of exactly "{}" assigns nothing, so gbk_Encrypt keeps its earlier value, which is
     * null after refresh. For example, bodyFormDataName "payload" stores the string unchanged,
     * while empty names with a null bodyRawName store its GBK form.
     */
    public void toGBK_Encrypt(String encrypt, String bodyFormDataName, String bodyRawName) {
        if (!TextUtils.equals(encrypt, "{}")) {
            // Body-bound values are kept as they are; only URL params get GBK-encoded
            if (!TextUtils.isEmpty(bodyFormDataName) || bodyRawName != null) {
                gbk_Encrypt = encrypt;
            } else {
                gbk_Encrypt = EncodedUtils.toGBK(encrypt);
            }
        }
    }

    public String getGBK_Encrypt() {
        return gbk_Encrypt;
    }

    public Map getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(Map urlParams) {
        this.urlParams = urlParams;
    }

    /**
     * A null key or value is dropped without notice, and a repeated key overwrites the earlier
     * value. A map passed to setUrlParams is written into directly.
     */
    public void putUrlParams(String key, Object value) {
        if (key != null && value != null) {
            if (urlParams == null) {
                urlParams = new HashMap();
            }
            urlParams.put(key, value);
        }
    }

    public String getRawParam() {
        return rawParam;
    }

    public void setRawParam(String rawParam) {
        this.rawParam = rawParam;
    }

    public List<FromDataBean> getFromDataParams() {
        return fromDataParams;
    }

    public void setFromDataParams(List<FromDataBean> fromDataParams) {
        this.fromDataParams = fromDataParams;
    }

    /**
     * Null arguments are ignored, and repeated names are appended rather than replaced, so one
     * name can show up as several multipart parts.
     */
    public void putFromDataParam(String paramName, String text) {
        if (paramName != null && text != null) {
            if (fromDataParams == null) {
                fromDataParams = new ArrayList<>();
            }
            fromDataParams.add(new FromDataBean(paramName, text));
        }
    }

    public void putFromDataParam(String paramName, File file) {
        if (paramName != null && file != null) {
            if (fromDataParams == null) {
                fromDataParams = new ArrayList<>();
            }
            fromDataParams.add(new FromDataBean(paramName, file));
        }
    }

    public void putFromDataParam(String paramName, List<File> files) {
        if (paramName != null && files != null) {
            if (fromDataParams == null) {
                fromDataParams = new ArrayList<>();
            }
            fromDataParams.add(new FromDataBean(paramName, files));
        }
    }

    public Map getAllUrlParams() {
        // Always returns a non-null map, which is empty when nothing was set.
        Map allUrlParams = getUrlParams() == null ? null : new HashMap(getUrlParams());
        if (allUrlParams == null) {
            allUrlParams = new HashMap();
        }
        // The "params" key is filled from gbk_Encrypt only when the caller has not set it, no body
        // target is set and the value is non-empty. The put goes into a copy, so urlParams keeps
        // only the caller's entries and a resent request sends its new value.
        if (!allUrlParams.containsKey("params") && TextUtils.isEmpty(bodyFormDataName) && bodyRawName == null && !TextUtils.isEmpty(getGBK_Encrypt())) {
            allUrlParams.put("params", getGBK_Encrypt());
        }
        return allUrlParams;
    }

    /**
     * Returns up to three bodies in a fixed order: the JSON built from bodyRawName, then the
     * multipart form, then rawParam. The list is empty when none of these applies.
     */
    public List<RequestBody> bodys() {
        List<RequestBody> bodyList = new ArrayList<>();

        // This must run before the multipart builder below reads fromDataParams. It adds to a copy
        // of that list, and the caller's list is put back below, so a resent request carries the
        // value once.
        List<FromDataBean> kept = getFromDataParams();
        if (!TextUtils.isEmpty(bodyFormDataName)) {
            setFromDataParams(kept == null ? null : new ArrayList<>(kept));
            // When gbk_Encrypt is null, putFromDataParam skips it, so no text part is added for
            // bodyFormDataName.
            putFromDataParam(bodyFormDataName, getGBK_Encrypt());
        }
        // A non-empty bodyRawName wraps the value as a JSON object. For example, name "data" and
        // value "abc" give {"data": "abc"}; quotes and backslashes in the value are escaped. An
        // empty-but-non-null name sends the value itself as the whole JSON body.
        if (!TextUtils.isEmpty(bodyRawName)) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rawFormat = RequestBody.create(JSON, "{\"" + bodyRawName + "\": " + new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(getGBK_Encrypt())) + "}");
            bodyList.add(rawFormat);
        } else if (bodyRawName != null) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rawFormat = RequestBody.create(JSON, getGBK_Encrypt());
            bodyList.add(rawFormat);
        }
        //拼装From-data
        MultipartBody.Builder builder = new MultipartBody.Builder();
        List<FromDataBean> fromDats = getFromDataParams();
        // The original list is put back before the loop, which then walks only the local copy that
        // holds the added text part.
        setFromDataParams(kept);
        if (fromDats != null) {
            for (FromDataBean param : fromDats) {
                // Entries whose type string is not one of these three are skipped without adding
                // anything.
                switch (param.type) {
                    case "Text":
                        builder.addFormDataPart(param.paramName, param.text);
                        break;
                    case "File":
                        if (param.file != null) {
                            // Each file is sent with the image/jpeg media type, whatever its real
                            // content is.
                            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), param.file);
                            // An empty or null part name falls back to "file"; in the "Files" case
                            // below the fallback is "files".
                            builder.addFormDataPart(TextUtils.isEmpty(param.paramName) ? "file" : param.paramName, param.file.getName(), fileBody);
                        }
                        break;
                    case "Files":
                        if (param.files != null && param.files.size() > 0) {
                            for (File f : param.files) {
                                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), f);
                                builder.addFormDataPart(TextUtils.isEmpty(param.paramName) ? "files" : param.paramName, f.getName(), fileBody);
                            }
                        }
                        break;
                }
            }
            // MultipartBody.Builder.build throws when no part was added, for example when the list
            // is empty or holds only null files, and then no multipart body goes into the list.
            try {
                bodyList.add(builder.build());
            } catch (Exception e) {

            }
        }

        // rawParam is appended on its own, even when JSON or multipart bodies were already added
        // above.
        if (getRawParam() != null) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rawFormat = RequestBody.create(JSON, getRawParam());
            bodyList.add(rawFormat);
        }

        return bodyList;
    }

    // Only rawParam is used here
    public RequestBody body() {
        // Returns null when rawParam is unset, so callers need to handle a missing body.
        RequestBody body = null;
        if (getRawParam() != null) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            body = RequestBody.create(JSON, getRawParam());
        }
        return body;
    }


    /**
     * Plain holder for the two paging numbers, with no range checks; refresh drops it by setting
     * pageInfo back to null.
     */
    public static class PageInfoBean {

        private int pageNum;//分页处理的页号，
        private int pageSize;//每一页数据显示的个数

        public PageInfoBean(int pageNum, int pageSize) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}

/*
 * Reads the older envelope, where code and message sit inside "other", through overridden getters,
 * so BaseResponse.isSuccessful works unchanged on it.
 */
package cn.galdetix.abase.network.http;

import cn.galdetix.abase.common.BaseBean;

/**
 * Envelope of the older services with its payload: {"other": {"code", "message"}, "data": T}.
 */
public class BaseOldResponse<T> extends BaseResponse {
    private BaseBean.OtherBean other;
    private T data;

    @Override
    public int getCode() {
        // A missing "other" gives code 0, which isSuccessful treats as a failure.
        return other == null ? 0 : other.getCode();
    }

    @Override
    public String getMessage() {
        return other == null ? null : other.getMessage();
    }

    public T getData() {
        return data;
    }
}

/*
 * Holds the code and message of the newer envelope; subclasses override the getters to read other
 * layouts.
 */
package cn.galdetix.abase.network.http;

/**
 * Envelope {"code": 200, "message": "…"}; code 200 is success.
 */
public class BaseResponse {
    private int code;
    private String message;

    /**
     * Calls getCode() rather than the field, so a subclass such as BaseOldResponse decides what
     * counts as the code.
     */
    public boolean isSuccessful() {
        return getCode() == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

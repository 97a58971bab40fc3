/*
 * Immutable pair of a failure message and its code, handed to an EView's error callback.
 */
package cn.galdetix.abase.common;

public class ErrorInfo {
    private String message;
    private int code;

    public ErrorInfo(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}

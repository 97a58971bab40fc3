/*
 * Unchecked exception whose public fields expose the server's code and message directly; the
 * message is also set as the exception message.
 */
package cn.galdetix.abase.exception;

/**
 * A server answer with a failing code; msg is the server's message.
 */
public class ErrorMsgException extends RuntimeException {
    public int code;
    public String msg;

    public ErrorMsgException(String msg, int code) {
        super(msg);
        this.msg = msg;
        this.code = code;
    }
}

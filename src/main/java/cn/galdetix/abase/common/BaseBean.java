/*
 * Gson-mapped envelope that holds only the status object; subclasses such as AppUpdateBean add
 * their payload beside it.
 */
package cn.galdetix.abase.common;

/**
 * Envelope of the older services: {"other": {"code": 200, "message": "…"}, …}.
 */
public class BaseBean {
    private OtherBean other;

    public OtherBean getOther() {
        return other;
    }

    public static class OtherBean {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}

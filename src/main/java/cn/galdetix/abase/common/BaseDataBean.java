/*
 * Gson-mapped status fields shared by the mvp2 answers. It accepts both envelope styles: the newer
 * code/msg pair and the older other object, together with message, timestamp, the power list and
 * paging.
 */
package cn.galdetix.abase.common;

import java.util.List;

/**
 * Base of the beans the mvp2 presenter hands to its views. Subclasses add their own data field
 * (and getData()), so none is declared here.
 */
public class BaseDataBean {
    /**
     * A primitive int, so a missing code reads as 0.
     */
    private int code;
    private String msg;
    private String message;
    private BaseBean.OtherBean other;
    /**
     * A boxed Long, so a missing timestamp stays null instead of 0.
     */
    private Long timestamp;
    private List power;
    private PageInfoBean pageInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return message;
    }

    public BaseBean.OtherBean getOther() {
        return other;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public List getPower() {
        return power;
    }

    public void setPower(List power) {
        this.power = power;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Paging of a list answer.
     */
    public static class PageInfoBean {
        /**
         * Both read as 0 when the answer has no paging.
         */
        private int pageNum;
        private int pageSize;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }
    }
}

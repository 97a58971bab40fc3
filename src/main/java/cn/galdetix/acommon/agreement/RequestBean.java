/*
 * Builds a request wrapper whose business parameters are held in an inner bean attached by the
 * constructors. The action string is fixed when the request is created. The remaining fields (type
 * codes, source, fids, device serial number, member id) are filled through setters before the
 * request is used.
 */
package cn.galdetix.acommon.agreement;

import cn.galdetix.abase.common.BaseBusinessParamsBean;
import cn.galdetix.abase.common.BaseRequestBean;

/**
 * The generic argument ties the base request to this file's own inner bean, so getBusinessParams
 * yields a BusinessParamsBean.
 */
public class RequestBean extends BaseRequestBean<RequestBean.BusinessParamsBean> {

    /**
     * Attaches a bean whose action is null.
     */
    public RequestBean() {
        setBusinessParams(new BusinessParamsBean(null));
    }

    public RequestBean(String action) {
        setBusinessParams(new BusinessParamsBean(action));
    }

    /**
     * A non-static inner class, so each bean needs an enclosing RequestBean; the constructors
     * create it with the implicit outer instance.
     */
    public class BusinessParamsBean implements BaseBusinessParamsBean{
        /**
         * Set only through the constructor; the class has no getter or setter for it.
         */
        private String action;
        //协议类型编号
        private String typeCodes;
        private String source;
        private String fids;
        //设备号
        private String deviceSerialNo;
        //用户编码
        private String memberId;

        public BusinessParamsBean(String action) {
            this.action = action;
        }

        public String getTypeCodes() {
            return typeCodes;
        }

        public void setTypeCodes(String typeCodes) {
            this.typeCodes = typeCodes;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getFids() {
            return fids;
        }

        public void setFids(String fids) {
            this.fids = fids;
        }

        public String getDeviceSerialNo() {
            return deviceSerialNo;
        }

        public void setDeviceSerialNo(String deviceSerialNo) {
            this.deviceSerialNo = deviceSerialNo;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }
    }
}

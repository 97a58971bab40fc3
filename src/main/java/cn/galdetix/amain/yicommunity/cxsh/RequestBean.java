/*
 * Holds the request body for the CXSH payment calls. A RequestBean carries fixed channel and
 * platform codes and wraps a BusinessParamsBean, created in its constructor, whose string fields
 * are filled through setters and otherwise stay null. Recharge sets merchant, account, pay method
 * and recharge type. Ticket purchase sets merchant, account, pay method, ticket fid and count.
 * CxshApi does not set the parking place, plate, pay type or part money fields.
 */
package cn.galdetix.amain.yicommunity.cxsh;

import cn.galdetix.abase.common.BaseBusinessParamsBean;
import cn.galdetix.abase.common.BaseRequestBean;

public class RequestBean extends BaseRequestBean<RequestBean.BusinessParamsBean> {

    /**
     * Has no setter, so only this initializer gives it a value.
     */
    private String channel = "CXSH_CXSHAPP";
    private String platformPortCode = "CXSH";

    /**
     * The action is stored on the business params, not on the request itself; CxshApi passes null.
     */
    public RequestBean(String action) {
        setBusinessParams(new BusinessParamsBean(action));
    }

    /**
     * A non-static inner class, so each instance belongs to its enclosing RequestBean; here it is
     * built by that object's constructor.
     */
    public class BusinessParamsBean implements BaseBusinessParamsBean {

        /**
         * Has no getter or setter; only the constructor assigns it.
         */
        private String action;
        //充值公共字段
        private String merchantFid;//商户
        private String accountFid;//账户fid
        private String payMethod;//充值渠道
        private String rechargeTypeFid;//充值类型fid

        //车位缴费公共字段
        private String parkPlaceFid;//停车场fid
        private String carNo;//车牌号码
        private String payType;//缴费方式

        //停车卡购买
        private String parkTicketFid;
        /**
         * Kept as text, so the ticket count is sent exactly as the caller passed it, without
         * parsing.
         */
        private String count;
        private String partMoney;


        public BusinessParamsBean(String action) {
            this.action = action;
        }

        public String getMerchantFid() {
            return merchantFid;
        }

        public void setMerchantFid(String merchantFid) {
            this.merchantFid = merchantFid;
        }

        public String getAccountFid() {
            return accountFid;
        }

        public void setAccountFid(String accountFid) {
            this.accountFid = accountFid;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(String payMethod) {
            this.payMethod = payMethod;
        }

        public String getRechargeTypeFid() {
            return rechargeTypeFid;
        }

        public void setRechargeTypeFid(String rechargeTypeFid) {
            this.rechargeTypeFid = rechargeTypeFid;
        }

        public String getParkTicketFid() {
            return parkTicketFid;
        }

        public void setParkTicketFid(String parkTicketFid) {
            this.parkTicketFid = parkTicketFid;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getParkPlaceFid() {
            return parkPlaceFid;
        }

        public void setParkPlaceFid(String parkPlaceFid) {
            this.parkPlaceFid = parkPlaceFid;
        }

        public String getCarNo() {
            return carNo;
        }

        public void setCarNo(String carNo) {
            this.carNo = carNo;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public String getPartMoney() {
            return partMoney;
        }

        public void setPartMoney(String partMoney) {
            this.partMoney = partMoney;
        }
    }
}

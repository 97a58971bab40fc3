/*
 * Data classes for the reply that lists a community's pay types. data holds one DataBean per pay
 * type with its name, code and icon, and each may carry a PromotionInfoBean that describes a
 * discount. Only selected, shouldPayMoney and description can be changed after the reply is read;
 * every other field is reached only through its getter.
 */
package cn.galdetix.acommon.apayment;

import cn.galdetix.abase.common.BaseDataBean;

import java.util.List;

/**
 * 小区可用的支付方式，每项可带一个支付活动（promotionInfo，可为空）。
 */
public class PayTypeListBean extends BaseDataBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Marked transient, so it stays out of serialization. It is screen state: false on every
         * item as received, and changed only through setSelected.
         */
        private transient boolean selected;
        private String name;
        private String code;
        private String icon;
        private PromotionInfoBean promotionInfo;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getIcon() {
            return icon;
        }

        public PromotionInfoBean getPromotionInfo() {
            return promotionInfo;
        }
    }

    /**
     * type is one of the PayConstants promotion types; discount is a multiplier such as "0.9".
     */
    public static class PromotionInfoBean {
        /**
         * Amounts and the discount arrive as strings, so any arithmetic on them has to parse them
         * first and cope with null or malformed values.
         */
        private String type;
        private String totalMoney;
        private String shouldPayMoney;
        private String discount;
        private String storeKey;
        private String description;

        public String getType() {
            return type;
        }

        public String getTotalMoney() {
            return totalMoney;
        }

        public String getShouldPayMoney() {
            return shouldPayMoney;
        }

        public void setShouldPayMoney(String shouldPayMoney) {
            this.shouldPayMoney = shouldPayMoney;
        }

        public String getDiscount() {
            return discount;
        }

        public String getStoreKey() {
            return storeKey;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}

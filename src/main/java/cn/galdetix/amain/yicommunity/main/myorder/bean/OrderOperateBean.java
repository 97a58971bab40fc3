/*
 * Wraps the reply to an order operation: the outer bean holds a single DataBean with the order's
 * id, number, category, status and actions after the operation. Those five fields use the same
 * types as the matching fields of OrderBean, so they can be copied onto an order already on
 * screen.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

import cn.galdetix.abase.common.BaseBean;

import java.util.List;

public class OrderOperateBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it holds no reference to an outer OrderOperateBean and can be built
     * on its own.
     */
    public static class DataBean {

        private String fid;
        private String orderNO;
        private ShopStatusBean categoryInfo;
        private List<OrderActionsBean> actions;
        private ShopStatusBean statusInfo;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getOrderNO() {
            return orderNO;
        }

        public void setOrderNO(String orderNO) {
            this.orderNO = orderNO;
        }

        public ShopStatusBean getCategoryInfo() {
            return categoryInfo;
        }

        public void setCategoryInfo(ShopStatusBean categoryInfo) {
            this.categoryInfo = categoryInfo;
        }

        public List<OrderActionsBean> getActions() {
            return actions;
        }

        public void setActions(List<OrderActionsBean> actions) {
            this.actions = actions;
        }

        public ShopStatusBean getStatusInfo() {
            return statusInfo;
        }

        public void setStatusInfo(ShopStatusBean statusInfo) {
            this.statusInfo = statusInfo;
        }
    }
}

/*
 * Builds a BaseRequestBean whose business parameters carry one action name, set once in the
 * constructor.
 */
package cn.galdetix.acommon.apayment;

import cn.galdetix.abase.common.BaseBusinessParamsBean;
import cn.galdetix.abase.common.BaseRequestBean;

public class RequestBean extends BaseRequestBean<RequestBean.BusinessParamsBean> {

    public RequestBean(String action) {
        setBusinessParams(new BusinessParamsBean(action));
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the RequestBean that created
     * it.
     */
    public class BusinessParamsBean implements BaseBusinessParamsBean {

        private String action ;

        public BusinessParamsBean(String action) {
            this.action = action;
        }
    }
}

/*
 * Builds the version-query request for the H5 pages. newInstance resets WebFragment.rootLink to a
 * placeholder, marks the request with the old interface type and adds the sc and appType URL
 * parameters. VersionCodeBean.init later assigns a versioned address. The business params carry
 * only an action, which is null here.
 */
package cn.galdetix.amain.yicommunity.cxsh;

import cn.galdetix.abase.common.BaseBusinessParamsBean;
import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.amain.yicommunity.web.WebFragment;

public class RequestVerCodeBean extends BaseRequestBean<RequestVerCodeBean.BusinessParamsBean> {

    public RequestVerCodeBean(String action) {
        setBusinessParams(new BusinessParamsBean(action));
    }

    public static RequestVerCodeBean newInstance() {
        //重置H5根地址，等待版本查询结果
        WebFragment.rootLink = "empty";
        RequestVerCodeBean requestBean = new RequestVerCodeBean(null);
        requestBean.setInterfaceType(BaseRequestBean.INTERFACE_TYPE_AGL_OLD);
        requestBean.putUrlParams("sc", "AglCxshAppH5");
        //APP类型
        requestBean.putUrlParams("appType", 3);
        return requestBean;
    }

    public class BusinessParamsBean implements BaseBusinessParamsBean {

        private String action;

        public BusinessParamsBean(String action) {
            this.action = action;
        }

    }
}

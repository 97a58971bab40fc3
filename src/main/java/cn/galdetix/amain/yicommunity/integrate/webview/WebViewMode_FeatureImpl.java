/*
 * Answers the JS feature call named "test" with a fixed string wrapped as a JS variable, and
 * returns null for every other action name; init and dispose do nothing.
 */
package cn.galdetix.amain.yicommunity.integrate.webview;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class WebViewMode_FeatureImpl implements IFeature {
    @Override
    public void init(AbsMgr pFeatureMgr, String pFeatureName) {

    }

    @Override
    public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
        if ("test".equals(pActionName)) {
            // 把结果包装成js 变量返回
            return JSUtil.wrapJsVar("xxxxxxxxxx");
        }
        return null;
    }

    @Override
    public void dispose(String pAppid) {

    }
}

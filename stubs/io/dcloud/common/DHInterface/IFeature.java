package io.dcloud.common.DHInterface;

/** Stand-in for the DCloud runtime's feature plug-in interface. */
public interface IFeature {
    void init(AbsMgr pFeatureMgr, String pFeatureName);

    String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs);

    void dispose(String pAppid);
}

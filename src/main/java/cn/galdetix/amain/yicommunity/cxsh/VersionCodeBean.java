/*
 * Holds the version number returned by the query; init turns it into the H5 addresses stored in
 * WebFragment's static fields.
 */
package cn.galdetix.amain.yicommunity.cxsh;

import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.amain.yicommunity.web.WebFragment;

public class VersionCodeBean extends BaseDataBean {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    /**
     * 根据版本号设置H5根地址
     */
    public void init() {

        // With data 5 the folder ends in h5v5/ and the entry page gets ?version=v5; the int
        // default of 0 yields h5v0.
        WebFragment.rootFolderLink = "https://m.app-host.example/ysq/h5/cxsh/h5v" + data + "/";
        WebFragment.rootLink = "https://m.app-host.example/ysq/h5/cxsh/index.html?version=v" + data;
    }
}

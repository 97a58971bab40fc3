/*
 * Result of AgreementHelper.checkUpdateByCache: the beans rebuilt from cached entries plus one
 * folded state.
 */
package cn.galdetix.acommon.agreement;

import cn.galdetix.abase.common.BaseDataBean;

import java.util.List;

public class AgreementsByCacheBean extends BaseDataBean {
    private List<AgreementBean> list;
    /**
     * -1 if any type was never fetched, else 1 if any is pending, else 0; the int field starts at
     * 0.
     */
    private int am_update;

    public List<AgreementBean> getList() {
        return list;
    }

    public void setList(List<AgreementBean> list) {
        this.list = list;
    }

    public int getAm_update() {
        return am_update;
    }

    public void setAm_update(int am_update) {
        this.am_update = am_update;
    }
}

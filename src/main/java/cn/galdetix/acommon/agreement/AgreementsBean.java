/*
 * Response body of the version request, holding the returned agreements; AgreementHelper's
 * callbacks check it for null.
 */
package cn.galdetix.acommon.agreement;

import cn.galdetix.abase.common.BaseDataBean;

import java.util.List;

public class AgreementsBean extends BaseDataBean {
    private List<AgreementBean> list;

    public List<AgreementBean> getList() {
        return list;
    }

    public void setList(List<AgreementBean> list) {
        this.list = list;
    }
}

/*
 * Only getData exposes the member record. There is no setter, so the bean holds exactly what the
 * reply contained.
 */
package cn.galdetix.amain.yicommunity.login.bean;

import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.abase.common.UserHelper;

/**
 * 登录返回：data 是会员信息（id、token），交给 UserHelper.setUserInfo 保存。
 */
public class MemberBean extends BaseDataBean {

    private UserHelper.UserInfo data;

    public UserHelper.UserInfo getData() {
        return data;
    }
}

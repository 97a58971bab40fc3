/*
 * Holds the member-module endpoint strings for register, login, password reset and push
 * registration, each built by appending a client path to BASE_USER; the version-code endpoint does
 * not use that base.
 */
package cn.galdetix.amain.yicommunity.login.model;

public interface MemberService {
    String BASE_USER = "https://m.service.example/omgw/member";//用户模块

    //注册请求
    String requestRegister = BASE_USER + "/client/registerRebuild";
    //登录请求
    String requestLogin = BASE_USER + "/client/loginRebuild";
    //重置密码
    String requestResetPassword = BASE_USER + "/client/renewMemberPassword";

    /**
     * 注册推送
     */
    String registerDevicePush = BASE_USER + "/client/insertOrEditMemberLoginPoint";

    String requestVersionCode = "https://m.service.example/appstore/client/info/getVersionCode";
}

package cn.galdetix.amain.yicommunity.main.mine.bean;

/**
 * The merchant's own information.
 */
public class UserInfoBean {

    /**
     * Member part of the information.
     */
    public static class MemberInfoBean {
    }
}

/*
 * Request holder for the order and member calls. getInstance is the only way to create one, and
 * each call refreshes the shared static token from UserHelper.
 */
package cn.galdetix.amain.yicommunity.common;

import cn.galdetix.abase.common.UserHelper;

/**
 * Request values of the order and member pages. token and shopId are static and shared by all
 * instances; everything else belongs to one request.
 */
public class Params {
    public static String token;
    /**
     * The shop chosen in the selector; null means all shops.
     */
    public static String shopId;

    public String account;
    public String verifyCode;
    public String password1;

    public String shoptype;
    public String category;
    public String fid;
    public String arrivedBarcode;
    public String actionType;
    /**
     * Paging starts at page 1 with 10 rows per page.
     */
    public int page = 1;
    public int pageSize = 10;

    private Params() {
    }

    /**
     * A new instance each call. It copies UserHelper's token at call time.
     */
    public static Params getInstance() {
        token = UserHelper.token;
        return new Params();
    }
}

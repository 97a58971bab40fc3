package cn.galdetix.amain.yicommunity.common;

/**
 * Addresses and the app code of this build.
 */
public class Constants {
    /**
     * Root of the merchant account and order service (ApiService).
     */
    public static String BASE_URL_ACCOUNT = "https://m.shop.example/merchant";

    /**
     * App code: "AglhzCxshApp" turns on the 宅店家 tabs and the shop selector.
     */
    public static String SC_ZDJ = "AglhzCxshApp";
}

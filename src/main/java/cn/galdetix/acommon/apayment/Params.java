/*
 * Holds the parameters of one payment, passed through PayCenterPresenter and on to the pay check
 * fragment. Callers fill the public fields. The presenter writes orderNo and payStartParam back
 * during the flow.
 */
package cn.galdetix.acommon.apayment;

import cn.galdetix.abase.common.UserHelper;

import java.io.Serializable;

public class Params implements Serializable {
    private static final String TAG = Params.class.getSimpleName();
    /**
     * Static, so token and cmnt_c are shared by every instance and are not part of the serialized
     * form.
     */
    public static String token;
    public static String cmnt_c = "";

    public String name = "";
    public String content = "";
    public String fid = "";
    public int page = 1;
    /**
     * Sponsor code of the community.
     */
    public int sponsor;

    public String payDes;           //备注
    public String money;            //订单金额
    public String communityCode;    //小区编码
    public String payMoney;         //用户选择的金额
    public String bizType;          //例如：物业账单缴费=property_bill_pay，停车月卡充值=park_month_card_recharge，临时车辆缴费=park_temporary_pay
    public String bizSubType;
    public String paymentType;      //支付类型
    public String fromSys;
    public String payChannel;       //支付通道，"1" 或 "2"
    public String orderNo;          //订单号
    /**
     * Numeric codes compared in PayCenterPresenter, for example 101, 206, 500 and 501.
     */
    public int payMethod;           //支付方式
    public String authCode;
    public String storeKey;
    public int monthCount;             //月卡充值的月数

    public String parkCardFid;
    public String carNo;
    public String monthName;            //车辆充值可缴纳的月卡名称

    //启动支付所需的参数，随 Params 传给支付确认页面
    public String payStartParam;

    //billFids是物业账单所需的相关参数
    public String billFids;

    //parkPlaceFid临停缴费所需的相关参数
    public String parkPlaceFid;

    public boolean paySucceed;      //记录是否支付成功

    /**
     * Private, so instances come only from getInstance.
     */
    private Params() {
    }

    /**
     * Creates an empty instance and copies the current token and community code from UserHelper
     * into the shared static fields, overwriting them for all instances.
     */
    public static Params getInstance() {
        Params params = new Params();
        params.token = UserHelper.token;
        params.cmnt_c = UserHelper.communityCode;
        return params;
    }
}

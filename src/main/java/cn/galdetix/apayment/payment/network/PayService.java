/*
 * Holds the endpoint URLs as compile-time constants built from BASE_URL. Payment's verify stage
 * calls requestOrderStatus with the order's outTradeNo.
 */
package cn.galdetix.apayment.payment.network;

/**
 * Order endpoints of the payment pipeline: each creates an order and answers its pay parameters;
 * requestOrderStatus answers whether an order has been paid (the verify stage).
 */
public interface PayService {
    String BASE_URL = "https://m.server.example/property";
    String requestPropertyOrder = BASE_URL + "/api/v2/property/bill/pay/order";//物业账单下单
    String requestCarCardOrder = BASE_URL + "/api/v2/park/card/pay/order";//停车月卡充值下单
    String requestTempParkOrder = BASE_URL + "/api/v2/park/temp/pay/order";//临时停车缴费下单
    String requestOrderStatus = BASE_URL + "/api/v2/pay/order/status";//订单支付状态
}

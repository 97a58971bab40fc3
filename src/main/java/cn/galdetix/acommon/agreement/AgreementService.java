/*
 * Endpoint URLs that AgreementHelper uses as targets for agreement version lookups and consent
 * records.
 */
package cn.galdetix.acommon.agreement;

public interface AgreementService {

    //获取协议详情版本信息;
    String requestAgreementInfo = "https://m.service.example/agreement/api/v2/agreement/client/version/info";
    //获取协议列表最新版本信息;
    String requestAgreementEdition = "https://m.service.example/agreement/api/v2/agreement/client/version/edition";
    //添加协议记录
    String requestAgreementRecord = "https://m.service.example/agreement/api/v2/agreement/client/record/create";
}

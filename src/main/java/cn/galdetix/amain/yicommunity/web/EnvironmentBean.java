/*
 * Snapshot of the server-environment flag, serialized by Gson for the page.
 */
package cn.galdetix.amain.yicommunity.web;

import cn.galdetix.abase.common.UserHelper;

public class EnvironmentBean {
    private boolean isTest = false;
    private boolean isTestEnvironment = UserHelper.isTestEnvironment;
    
}

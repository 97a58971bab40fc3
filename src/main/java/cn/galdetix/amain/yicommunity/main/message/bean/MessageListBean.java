package cn.galdetix.amain.yicommunity.main.message.bean;

import cn.galdetix.abase.common.BaseBean;

/**
 * Reply of the message list request.
 */
public class MessageListBean extends BaseBean {
}

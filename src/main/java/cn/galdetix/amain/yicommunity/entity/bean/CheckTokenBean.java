package cn.galdetix.amain.yicommunity.entity.bean;

import cn.galdetix.abase.common.BaseBean;

/**
 * Reply of the token check; other.code tells whether the token is still valid.
 */
public class CheckTokenBean extends BaseBean {
}

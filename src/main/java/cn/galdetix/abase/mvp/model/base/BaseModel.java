package cn.galdetix.abase.mvp.model.base;

import cn.galdetix.abase.mvp.contract.base.BaseContract;

/**
 * Base of the first-generation models. Each model builds its own Retrofit calls, so there is
 * nothing to share here.
 */
public class BaseModel implements BaseContract.Model {
}

package cn.galdetix.abase.common;

import java.io.Serializable;

/**
 * Marks the business params a BaseRequestBean carries.
 */
public interface BaseBusinessParamsBean extends Serializable {
}

/*
 * Statistics reply whose DataBean holds a map from category to count. MainActivity receives that
 * DataBean as an event and reads the counts by category code. Either data or counts may be null.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

import cn.galdetix.abase.common.BaseBean;

import java.util.Map;

/**
 * Order counts per category of the chosen shop.
 */
public class CategoryStatisticBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Category code to number of orders, e.g. WAIT_PICKED → 3.
         */
        private Map<String, Integer> counts;

        public Map<String, Integer> getCounts() {
            return counts;
        }
    }
}

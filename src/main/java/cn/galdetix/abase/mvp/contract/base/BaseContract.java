/*
 * Nested View, Model and Presenter contracts that the first-generation classes implement; Model is
 * an empty marker.
 */
package cn.galdetix.abase.mvp.contract.base;

/**
 * Base contract of the first MVP generation: the presenter hands every result to View.start and
 * every failure message to View.error.
 */
public interface BaseContract {

    interface View {
        void start(Object response);

        void error(String errorMessage);
    }

    interface Model {
    }

    interface Presenter {
        /**
         * Drops the running requests and the view; called when the fragment is destroyed.
         */
        void clear();
    }
}

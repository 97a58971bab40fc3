/*
 * Groups the callback types that StateManager's builder accepts; only a one-time convert hook is
 * declared.
 */
package cn.galdetix.statemanager;

public interface StateListener {

    /**
     * Called once when the StateManager is built, to adjust the state views.
     */
    interface ConvertListener {
        void convert(BaseViewHolder holder, StateLayout stateLayout);
    }
}

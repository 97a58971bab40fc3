package cn.galdetix.statemanager;

import android.view.View;

/**
 * Finds views inside a StateLayout (its content, empty and error views).
 */
public class BaseViewHolder {
    private final View convertView;

    public BaseViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) convertView.findViewById(viewId);
    }
}

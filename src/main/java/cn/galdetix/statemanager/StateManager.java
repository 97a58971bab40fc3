/*
 * Builder collects the layout ids, the empty text and image, the click listeners and a convert
 * hook. build() creates a StateLayout, splices it into the content's old slot, inflates the empty
 * and error views into it, and returns a StateManager whose show methods only forward to that
 * layout. The StateLayout's three view fields are the state both classes share. setContent must be
 * called before build(), which reads the content's parent and layout params.
 */
package cn.galdetix.statemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdetix.acommon.R;

/**
 * Switches a content view with its empty and error views. build() puts a StateLayout in the
 * content's place in its parent (same index and layout params) and moves the content into it, so
 * the content must not be a view its parent has bound at inflation: inside a PtrFrameLayout, wrap
 * it in a FrameLayout first.
 */
public class StateManager {
    private final StateLayout stateLayout;

    private StateManager(StateLayout stateLayout) {
        this.stateLayout = stateLayout;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Each show method hands one of the layout's three views to StateLayout.show, which hides the
     * other two.
     */
    public void showContent() {
        stateLayout.show(stateLayout.contentView);
    }

    public void showEmpty() {
        stateLayout.show(stateLayout.emptyView);
    }

    public void showError() {
        stateLayout.show(stateLayout.errorView);
    }

    public StateLayout getStateLayout() {
        return stateLayout;
    }

    public static class Builder {
        private final Context context;
        private View content;
        /**
         * Defaults to the library's own layouts. The text and image setters and setErrorText look
         * up tv_state_empty, iv_state_empty and tv_state_error inside these layouts, so a
         * replacement layout needs those ids for them to work.
         */
        private int emptyLayout = R.layout.layout_state_empty;
        private int errorLayout = R.layout.layout_state_error;
        private String emptyText;
        /**
         * 0 means no image: build() only sets an image for a non-zero resource id.
         */
        private int emptyImage;
        /**
         * Either listener may stay null; build() passes both to setOnClickListener without
         * checking.
         */
        private View.OnClickListener emptyOnClickListener;
        private View.OnClickListener errorOnClickListener;
        private StateListener.ConvertListener convertListener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Required: build() takes this view's parent, index and layout params.
         */
        public Builder setContent(View content) {
            this.content = content;
            return this;
        }

        public Builder setEmptyView(int emptyLayout) {
            this.emptyLayout = emptyLayout;
            return this;
        }

        public Builder setErrorView(int errorLayout) {
            this.errorLayout = errorLayout;
            return this;
        }

        /**
         * Shown in the empty layout's tv_state_empty.
         */
        public Builder setEmptyText(String emptyText) {
            this.emptyText = emptyText;
            return this;
        }

        /**
         * Shown in the empty layout's iv_state_empty.
         */
        public Builder setEmptyImage(int emptyImage) {
            this.emptyImage = emptyImage;
            return this;
        }

        public Builder setEmptyOnClickListener(View.OnClickListener listener) {
            this.emptyOnClickListener = listener;
            return this;
        }

        public Builder setErrorOnClickListener(View.OnClickListener listener) {
            this.errorOnClickListener = listener;
            return this;
        }

        public Builder setConvertListener(StateListener.ConvertListener convertListener) {
            this.convertListener = convertListener;
            return this;
        }

        /**
         * Starts showing the content.
         */
        public StateManager build() {
            StateLayout layout = new StateLayout(context);
            ViewGroup parent = (ViewGroup) content.getParent();
            // With no parent nothing is replaced, and the returned getStateLayout() is not
            // attached anywhere until the caller adds it.
            if (parent != null) {
                // The wrapper takes the content's exact slot, with the same index and the same
                // LayoutParams object, so siblings keep their order. For example, content at index
                // 2 of a LinearLayout with weight 1 leaves a StateLayout at index 2 with weight 1.
                // Removing the content first also frees it so it can be added to the StateLayout
                // below.
                int index = parent.indexOfChild(content);
                ViewGroup.LayoutParams params = content.getLayoutParams();
                parent.removeViewAt(index);
                parent.addView(layout, index, params);
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            layout.contentView = content;
            // attachToRoot false only resolves params against the StateLayout. The loop below adds
            // each view with MATCH_PARENT, so the width and height in an inflated layout's root
            // are replaced.
            layout.emptyView = inflater.inflate(emptyLayout, layout, false);
            layout.errorView = inflater.inflate(errorLayout, layout, false);
            // Added in the order content, empty, error. They all fill the StateLayout and overlap,
            // which works because show leaves only one of them visible.
            for (View view : new View[]{content, layout.emptyView, layout.errorView}) {
                layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // A null text keeps whatever the empty layout declares.
            if (emptyText != null) {
                ((TextView) layout.emptyView.findViewById(R.id.tv_state_empty)).setText(emptyText);
            }
            if (emptyImage != 0) {
                ((ImageView) layout.emptyView.findViewById(R.id.iv_state_empty)).setImageResource(emptyImage);
            }
            // Listeners go on the root of each inflated view, so a tap anywhere on the empty or
            // error screen reaches them.
            layout.emptyView.setOnClickListener(emptyOnClickListener);
            layout.errorView.setOnClickListener(errorOnClickListener);
            // Content is visible first. The convert hook runs after this, so it sees the final
            // setup and can call setErrorText or change views.
            layout.show(content);
            if (convertListener != null) {
                // The holder searches the whole StateLayout, so ids from the content, empty and
                // error views are all reachable. If two of them share an id, findViewById returns
                // the first one in child order, which is the content first.
                convertListener.convert(new BaseViewHolder(layout), layout);
            }
            return new StateManager(layout);
        }
    }
}

/*
 * Concatenates the content of each Item, in list order, into one SpannableString and records where
 * each item starts. Each item's range is then marked with a colour span, or with a 16dp centred
 * image span. Clickable items also get a Clickable span, which passes taps on to the caller's
 * listener. set() puts the result into a TextView and installs LinkMovementMethod so the clickable
 * spans receive touches. create writes each Item's startLength, so an Item holds the offset from
 * the most recent build it took part in.
 */
package cn.galdetix.abase.utils.textspannable;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.galdetix.abase.BaseApp;
import cn.galdetix.abase.utils.DensityUtils;

import java.util.List;

public class TextSpannable {

    /**
     * 创建并设置到TextView
     */
    public static void set(TextView textView, List<Item> itemList, OnClickListener onClickListener) {
        SpannableString spanableInfo = create(itemList, onClickListener);
        textView.setText(spanableInfo);
        // Without this movement method, ClickableSpans are drawn but taps on them are never
        // delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 创建
     */
    public static SpannableString create(List<Item> itemList, OnClickListener onClickListener) {
        String contents = "";
        int length = 0;
        // The first pass assigns offsets by running length. For example, "ab", an image item and
        // "cd" start at 0, 2 and 3, giving a five-character string, because an image item adds one
        // space.
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).startLength = length;
            length += itemList.get(i).content.length();
            contents += itemList.get(i).content;
        }

        SpannableString spanableInfo = new SpannableString(contents);

        for (int i = 0; i < itemList.size(); i++) {
            Item item = itemList.get(i);
            // The exclusive flags keep text inserted at either edge of the range from taking the
            // colour. Empty content produces a zero-width span.
            if (item.type == 0) {
                spanableInfo.setSpan(new ForegroundColorSpan(item.color), item.startLength, item.startLength + item.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (item.type == 1) {
                // The image span takes its size from the drawable's bounds, so every image is
                // drawn 16dp square whatever its intrinsic size. The passed drawable itself is
                // changed.
                item.drawable.setBounds(0, 0, DensityUtils.dp2px(BaseApp.mContext, 16.0F), DensityUtils.dp2px(BaseApp.mContext, 16.0F));
                CenterAlignImageSpan centerAlignImageSpan = new CenterAlignImageSpan(item.drawable);
                spanableInfo.setSpan(centerAlignImageSpan, item.startLength, item.startLength + item.content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // The click span is added on top of the colour or image span for the same range. The
            // wrapping lambda lets a null listener be passed without failing on tap.
            if (item.isClick) {
                spanableInfo.setSpan(new Clickable(item, clickedItem -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(clickedItem);
                    }
                }), item.startLength, item.startLength + item.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return spanableInfo;
    }

    public static class Item {
        public int type = 0;//0代表颜色字体，1代表图片。
        public String content;
        public int color;
        public Drawable drawable;

        /**
         * Offset of this item's content in the combined string, meaningful only after create has
         * run on the list containing it.
         */
        public int startLength;

        public Object tag;
        public boolean isClick;

        /**
         * 颜色字体
         *
         * @param content 字体
         * @param color   颜色值
         */
        public Item(String content, int color) {
            this.content = content;
            this.color = color;
            this.isClick = false;
        }

        /**
         * 颜色字体，可点击
         *
         * @param content 字体
         * @param color   颜色值
         * @param tag
         */
        public Item(String content, int color, Object tag) {
            this.content = content;
            this.color = color;
            this.tag = tag;
            this.isClick = true;
        }

        /**
         * 图片
         *
         * @param drawable Drawable
         */
        public Item(Drawable drawable) {
            type = 1;
            this.drawable = drawable;
            this.content = " ";
            this.isClick = false;
        }

        /**
         * 图片，可点击
         *
         * @param drawable Drawable
         * @param tag
         */
        public Item(Drawable drawable, Object tag) {
            type = 1;
            this.drawable = drawable;
            this.content = " ";
            this.tag = tag;
            this.isClick = true;
        }

    }

    /**
     * 点击事件接口
     */
    public interface OnClickListener {
        /**
         * Receives the tapped Item itself, so its tag can tell callers which part was pressed.
         */
        void onClick(Item item);
    }

    /**
     * 继承ClickableSpan实现点击事件
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final OnClickListener mListener;
        private Item item;

        public Clickable(Item item, OnClickListener listener) {
            this.item = item;
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // The highlight colour is set on the tapped TextView before the listener runs.
            if (v instanceof TextView) {
                ((TextView) v).setHighlightColor(Color.parseColor("#999999"));
            }
            mListener.onClick(item);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Clickable text is drawn in the item's own colour with no underline.
            ds.setColor(item.color);
            //去掉下划线
            ds.setUnderlineText(false);
        }
    }

}

/*
 * Tooltip bubble anchored to a view (gesture hints, the repost hint, the peek options): built with
 * the fluent Builder, shown with show() next to the anchor on the side the gravity names, with an
 * optional arrow pointing at it, and closed with dismiss() or by a touch where the builder allows.
 * Written in Java because callers read both `isShowing` and `isShowing()`.
 */
package com.lanmedor.sdk.ui.customview.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmedor.sdk.core.enums.BEFontType;

/**
 * The builder object itself is kept, not a copy of its values, and show() reads its fields each
 * time it runs. So setter calls made on the same Builder after build() change what the next show()
 * displays.
 */
public class SimpleTooltip {
    private final Builder b;
    /**
     * Null until the first show(). Each show() builds a new PopupWindow and overwrites this
     * reference, so isShowing() and dismiss() only reach the most recent one.
     */
    private PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        this.b = builder;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    public void show() {
        // With no anchor or no context, the call does nothing.
        if (b.anchorView == null || b.context == null) return;
        // An anchor that is not yet attached has no window token. View.post holds the runnable
        // until the view is attached, so show() is tried again then.
        if (b.anchorView.getWindowToken() == null) {
            b.anchorView.post(this::show);
            return;
        }
        // START and END are resolved to LEFT or RIGHT from the anchor's layout direction, and the
        // mask keeps only the horizontal and vertical gravity bits. START under right-to-left
        // becomes RIGHT. A combined value such as TOP|LEFT equals none of the four sides, so the
        // bubble stays centred on the anchor.
        int side = Gravity.getAbsoluteGravity(b.gravity, b.anchorView.getLayoutDirection()) & 0x77;
        boolean vertical = side == Gravity.TOP || side == Gravity.BOTTOM;
        LinearLayout container = new LinearLayout(b.context);
        container.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        View content = buildContent();
        View arrow = b.showArrow ? new ArrowView(b.context, side, b.arrowColor) : null;
        // The arrow sits on the side of the bubble that faces the anchor.
        boolean arrowFirst = side == Gravity.BOTTOM || side == Gravity.RIGHT;
        // The child is added with width arrowWidth and height arrowHeight. That suits TOP and
        // BOTTOM, where the triangle's base runs horizontally.
        if (arrow != null && arrowFirst) container.addView(arrow, (int) b.arrowWidth, (int) b.arrowHeight);
        container.addView(content);
        if (arrow != null && !arrowFirst) container.addView(arrow, (int) b.arrowWidth, (int) b.arrowHeight);
        // For LEFT and RIGHT the two sizes are swapped so the base runs vertically. With the
        // defaults at density 2, a 24x16 px arrow becomes 16x24 px.
        if (arrow != null && !vertical) arrow.setLayoutParams(new LinearLayout.LayoutParams((int) b.arrowHeight, (int) b.arrowWidth));

        // The last argument makes the popup not focusable, so it does not take focus from the
        // window behind it.
        popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without clipping the computed position is used as given, even when part of the bubble
        // falls off screen.
        popup.setClippingEnabled(false);
        popup.setOutsideTouchable(b.dismissOnOutsideTouch);
        // ACTION_OUTSIDE only arrives when outside touches are enabled. An inside touch dismisses
        // on ACTION_UP and consumes it, so clickable views in an inflated layout never receive
        // that up event. Returning false leaves every other event to the content.
        popup.setTouchInterceptor((v, event) -> {
            boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
            if ((outside && b.dismissOnOutsideTouch) || (!outside && b.dismissOnInsideTouch
                    && event.getAction() == MotionEvent.ACTION_UP)) {
                dismiss();
                return true;
            }
            return false;
        });
        // The popup's size has to be known before it is shown to place it. UNSPECIFIED lets the
        // bubble and arrow take their natural size.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = container.getMeasuredWidth();
        int h = container.getMeasuredHeight();
        int[] loc = new int[2];
        b.anchorView.getLocationOnScreen(loc);
        int aw = b.anchorView.getWidth();
        int ah = b.anchorView.getHeight();
        int m = (int) b.margin;
        // Both axes start centred on the anchor, and the chosen side then replaces one of them.
        // Anchor at (100, 500) sized 200x80, bubble 300x60, margin 10, BOTTOM: x = 100 + (200 -
        // 300) / 2 = 50, y = 500 + 80 + 10 = 590.
        int x = loc[0] + (aw - w) / 2;
        int y = loc[1] + (ah - h) / 2;
        if (side == Gravity.TOP) y = loc[1] - h - m;
        else if (side == Gravity.BOTTOM) y = loc[1] + ah + m;
        else if (side == Gravity.LEFT) x = loc[0] - w - m;
        else if (side == Gravity.RIGHT) x = loc[0] + aw + m;
        // The fade-in runs on the container, starting fully transparent and reaching full opacity
        // after 200 ms.
        if (b.animated) {
            container.setAlpha(0f);
            container.animate().alpha(1f).setDuration(200).start();
        }
        // With NO_GRAVITY, x and y are screen coordinates matching getLocationOnScreen. The anchor
        // is passed only for its window.
        popup.showAtLocation(b.anchorView, Gravity.NO_GRAVITY, x, y);
    }

    private View buildContent() {
        // A layout resource replaces the generated text bubble completely, so text, textColor,
        // backgroundColor and the custom font are not used. It is inflated without a parent, so
        // its root's own layout attributes are not applied.
        if (b.contentLayout != 0) {
            return LayoutInflater.from(b.context).inflate(b.contentLayout, null, false);
        }
        TextView tv = new TextView(b.context);
        tv.setText(b.text);
        tv.setTextColor(b.textColor);
        // 8 dp in pixels serves as the vertical padding, half the horizontal padding and the
        // corner radius. At density 3 that is 24 px vertically and 48 px horizontally.
        int pad = (int) (8 * b.context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        if (b.customTextAppearance) {
            Typeface typeface = BEFontType.Companion.fetchTypeface(b.context, BEFontType.DEMI_BOLD.getValue());
            // A null typeface leaves the TextView's default font.
            if (typeface != null) tv.setTypeface(typeface);
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(b.backgroundColor);
        bg.setCornerRadius(pad);
        tv.setBackground(bg);
        return tv;
    }

    /** Triangle pointing from the bubble towards the anchor. */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int side;

        ArrowView(Context context, int side, int color) {
            super(context);
            this.side = side;
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The path is rebuilt on every draw from the view's current size, so it follows the
            // size given in show(). Each shape's apex points to the anchor: for BOTTOM it points
            // up, for TOP down, for RIGHT left. The remaining branch, used for LEFT and for
            // combined gravities, points right.
            float w = getWidth();
            float h = getHeight();
            path.reset();
            if (side == Gravity.BOTTOM) { path.moveTo(0, h); path.lineTo(w / 2, 0); path.lineTo(w, h); }
            else if (side == Gravity.TOP) { path.moveTo(0, 0); path.lineTo(w / 2, h); path.lineTo(w, 0); }
            else if (side == Gravity.RIGHT) { path.moveTo(w, 0); path.lineTo(0, h / 2); path.lineTo(w, h); }
            else { path.moveTo(0, 0); path.lineTo(w, h / 2); path.lineTo(0, h); }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Defaults: below the anchor, arrow shown, both kinds of touch dismiss, no margin, black
     * bubble and arrow with white text.
     */
    public static class Builder {
        private final Context context;
        private View anchorView;
        private int contentLayout;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean showArrow = true;
        private float margin;
        private float arrowHeight;
        private float arrowWidth;
        private boolean customTextAppearance;
        private int arrowColor = Color.BLACK;
        private int backgroundColor = Color.BLACK;
        private int textColor = Color.WHITE;

        public Builder(Context context) {
            this.context = context;
            // A null context falls back to density 1, giving an 8x12 px arrow. show() still
            // returns at once without a context.
            float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
            arrowHeight = 8 * density;
            arrowWidth = 12 * density;
        }

        public Builder anchorView(View anchorView) { this.anchorView = anchorView; return this; }
        public Builder contentView(int layoutRes) { this.contentLayout = layoutRes; return this; }
        public Builder text(CharSequence text) { this.text = text; return this; }
        public Builder gravity(int gravity) { this.gravity = gravity; return this; }
        public Builder animated(boolean animated) { this.animated = animated; return this; }
        public Builder dismissOnOutsideTouch(boolean dismiss) { this.dismissOnOutsideTouch = dismiss; return this; }
        public Builder dismissOnInsideTouch(boolean dismiss) { this.dismissOnInsideTouch = dismiss; return this; }
        public Builder showArrow(boolean showArrow) { this.showArrow = showArrow; return this; }
        public Builder margin(float margin) { this.margin = margin; return this; }
        /** The tooltip never dims the screen behind it, so there is no overlay to ignore. */
        public Builder ignoreOverlay(boolean ignoreOverlay) { return this; }
        public Builder arrowHeight(float arrowHeight) { this.arrowHeight = arrowHeight; return this; }
        public Builder arrowWidth(float arrowWidth) { this.arrowWidth = arrowWidth; return this; }
        /** Styles the text with the brand's demi-bold font. */
        public Builder isCustomTextAppearance(boolean custom) { this.customTextAppearance = custom; return this; }
        public Builder arrowColor(int arrowColor) { this.arrowColor = arrowColor; return this; }
        public Builder backgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; return this; }
        public Builder textColor(int textColor) { this.textColor = textColor; return this; }

        /**
         * Nothing is checked here, so a missing anchor or context shows up only as show() doing
         * nothing.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}

package com.lanmedor.sdk.peekandpop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmedor.sdk.peekandpop.model.HoldAndReleaseView;

import java.util.ArrayList;

/**
 * Long-press preview: the peek layout is shown over the activity (on a dimmed background when
 * blurBackground is set) once the long press opened it, until the next touch lifts. Views registered
 * in holdAndReleaseViews report hold when the finger is on them, leave when it moves off, and
 * release when it lifts on them; the touches on the peek go to [onTouch].
 */
public class PeekAndPop {

    public final ArrayList<HoldAndReleaseView> holdAndReleaseViews = new ArrayList<>();

    private final Activity activity;
    private final FrameLayout overlay;
    private final View peekView;
    private boolean blurBackground = false;
    private OnHoldAndReleaseListener onHoldAndReleaseListener;
    private HoldAndReleaseView currentHoldView;

    public PeekAndPop(Activity activity, int peekLayoutId) {
        this.activity = activity;
        overlay = new FrameLayout(activity) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                onTouch(event);
                return true;
            }
        };
        peekView = LayoutInflater.from(activity).inflate(peekLayoutId, overlay, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER;
        overlay.addView(peekView, params);
    }

    public View getPeekView() {
        return peekView;
    }

    public void setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
    }

    public void setOnHoldAndReleaseListener(OnHoldAndReleaseListener listener) {
        this.onHoldAndReleaseListener = listener;
    }

    /** Shows the peek view over the activity's content. */
    public void show() {
        if (overlay.getParent() != null) return;
        overlay.setBackgroundColor(blurBackground ? Color.argb(160, 0, 0, 0) : Color.TRANSPARENT);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Hides the peek view. */
    public void dismiss() {
        currentHoldView = null;
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) parent.removeView(overlay);
    }

    /**
     * Feeds a touch on the peek to the hold-and-release views; the peek closes when the finger
     * lifts.
     */
    public void onTouch(MotionEvent event) {
        HoldAndReleaseView under = findViewUnder(event.getRawX(), event.getRawY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (under != currentHoldView) {
                    if (currentHoldView != null && onHoldAndReleaseListener != null) {
                        onHoldAndReleaseListener.onLeave(currentHoldView.getView(), currentHoldView.getPosition());
                    }
                    currentHoldView = under;
                    if (under != null && onHoldAndReleaseListener != null) {
                        onHoldAndReleaseListener.onHold(under.getView(), under.getPosition());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (under != null && onHoldAndReleaseListener != null) {
                    onHoldAndReleaseListener.onRelease(under.getView(), under.getPosition());
                }
                overlay.post(this::dismiss);   // not while the touch is being dispatched to it
                break;
            case MotionEvent.ACTION_CANCEL:
                overlay.post(this::dismiss);
                break;
            default:
                break;
        }
    }

    private HoldAndReleaseView findViewUnder(float rawX, float rawY) {
        Rect rect = new Rect();
        for (HoldAndReleaseView holdView : holdAndReleaseViews) {
            View view = holdView.getView();
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) rawX, (int) rawY)) {
                if (view.getParent() instanceof RecyclerView) {
                    holdView.setPosition(((RecyclerView) view.getParent()).getChildAdapterPosition(view));
                }
                return holdView;
            }
        }
        return null;
    }

    /** Hold / leave / release on the registered hold-and-release views. */
    public interface OnHoldAndReleaseListener {
        void onHold(View view, int position);

        void onLeave(View view, int position);

        void onRelease(View view, int position);
    }
}

package com.lanmedor.sdk.customscrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical RecyclerView pager: one item fills the view, a fling or drag snaps to the next or
 * previous item, and the listeners hear when a scroll starts, moves and ends and when the
 * current item changes. Swiping can be switched off with {@link #setScrollConfig}.
 */
public class DiscreteScrollView extends RecyclerView {

    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private final PagerLayoutManager pagerLayoutManager;
    private DSVScrollConfig scrollConfig = DSVScrollConfig.ENABLED;
    private int currentItem = NO_POSITION;
    private int pendingItem = NO_POSITION;
    private int scrollStartItem = NO_POSITION;
    private int itemTransitionTimeMillis = 150;
    private int offscreenItems = 0;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pagerLayoutManager = new PagerLayoutManager(context);
        setLayoutManager(pagerLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new PagerScrollListener());
    }

    public int getCurrentItem() {
        return Math.max(currentItem, 0);
    }

    public void setScrollConfig(DSVScrollConfig config) {
        scrollConfig = config;
    }

    public DSVScrollConfig getScrollConfig() {
        return scrollConfig;
    }

    /** Duration of a programmatic move of one item (smoothScrollToPosition). */
    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    /** Number of items laid out (and kept ready) beyond the visible one on each side. */
    public void setOffscreenItems(int items) {
        offscreenItems = Math.max(items, 0);
        setItemViewCacheSize(Math.max(2, offscreenItems));
        pagerLayoutManager.requestLayout();
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateChangeListeners.add(listener);
    }

    public void removeScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateChangeListeners.remove(listener);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        onItemChangedListeners.add(listener);
    }

    public void removeItemChangedListener(OnItemChangedListener<?> listener) {
        onItemChangedListeners.remove(listener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentItem = NO_POSITION;
        if (adapter != null && adapter.getItemCount() > 0) moveCurrentItem(0);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        moveCurrentItem(position);
    }

    /** Sets the current item and tells the listeners once its view holder is laid out. */
    private void moveCurrentItem(int position) {
        if (position < 0) return;
        currentItem = position;
        if (pendingItem == position) return;   // already to be told (setAdapter, then scrollToPosition(0)): once
        pendingItem = position;
        post(() -> {
            pendingItem = NO_POSITION;
            if (currentItem == position) notifyCurrentItemChanged(position);
        });
    }

    private void notifyCurrentItemChanged(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    /** Adapter position of the item whose centre is nearest to the centre of this view. */
    private int findCentredPosition() {
        int centre = getHeight() / 2;
        int best = NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childCentre = (child.getTop() + child.getBottom()) / 2;
            int distance = Math.abs(childCentre - centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getChildAdapterPosition(child);
            }
        }
        return best;
    }

    private class PagerScrollListener extends OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == SCROLL_STATE_DRAGGING && scrollStartItem == NO_POSITION) {
                scrollStartItem = getCurrentItem();
                ViewHolder holder = findViewHolderForAdapterPosition(scrollStartItem);
                // Listeners take the holder as non-null: report only a laid-out item
                if (holder == null) return;
                for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                    listener.onScrollStart(holder, scrollStartItem);
                }
            } else if (newState == SCROLL_STATE_IDLE) {
                int position = findCentredPosition();
                if (position == NO_POSITION) return;
                ViewHolder endHolder = findViewHolderForAdapterPosition(position);
                if (scrollStartItem != NO_POSITION && endHolder != null) {
                    for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                        listener.onScrollEnd(endHolder, position);
                    }
                }
                scrollStartItem = NO_POSITION;
                if (position != currentItem) {
                    currentItem = position;
                    notifyCurrentItemChanged(position);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy == 0 || getHeight() == 0 || scrollStateChangeListeners.isEmpty()) return;
            int current = getCurrentItem();
            View currentView = pagerLayoutManager.findViewByPosition(current);
            if (currentView == null) return;
            // Offset of the current item from the centre, in item heights: -1..1
            float offset = (getHeight() / 2f - (currentView.getTop() + currentView.getBottom()) / 2f)
                    / Math.max(1, currentView.getHeight());
            float progress = Math.max(-1f, Math.min(1f, offset));
            int target = progress > 0 ? current + 1 : current - 1;
            ViewHolder currentHolder = findViewHolderForAdapterPosition(current);
            ViewHolder targetHolder = findViewHolderForAdapterPosition(target);
            for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                listener.onScroll(progress, current, target, currentHolder, targetHolder);
            }
        }
    }

    private class PagerLayoutManager extends LinearLayoutManager {
        PagerLayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

        @Override
        public boolean canScrollVertically() {
            return scrollConfig == DSVScrollConfig.ENABLED && super.canScrollVertically();
        }

        /** It moves by whole items: a view taking focus in an item off screen does not scroll it part way. */
        @Override
        public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
            return false;
        }

        /** The current item stays the one on screen: it moves up by the items removed before it and down by those inserted before it. */
        @Override
        public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
            if (currentItem >= positionStart + itemCount) moveCurrentItem(currentItem - itemCount);
            else if (currentItem >= positionStart && getItemCount() == 0) currentItem = NO_POSITION;
            else if (currentItem >= positionStart) moveCurrentItem(Math.max(0, Math.min(positionStart, getItemCount() - 1)));
        }

        @Override
        public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
            if (currentItem != NO_POSITION && currentItem >= positionStart) moveCurrentItem(Math.min(currentItem + itemCount, getItemCount() - 1));
        }

        @Override
        protected void calculateExtraLayoutSpace(State state, int[] extraLayoutSpace) {
            int extra = getHeight() * offscreenItems;
            extraLayoutSpace[0] = extra;
            extraLayoutSpace[1] = extra;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected int calculateTimeForScrolling(int dx) {
                    int pageSize = Math.max(1, getHeight());
                    return Math.max(1, (int) ((long) itemTransitionTimeMillis * Math.abs(dx) / pageSize));
                }

                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    /** Hears drag/fling starts and ends and the progress of a move between two items. */
    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        /** scrollPosition runs from 0 to 1 (towards the next item) or -1 (towards the previous). */
        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    /** Hears the item that the view settled on. */
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }
}

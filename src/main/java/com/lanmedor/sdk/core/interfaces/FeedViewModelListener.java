package com.lanmedor.sdk.core.interfaces;

import com.lanmedor.sdk.data.model.ExploreViewModel;

import java.util.ArrayList;

/**
 * FeedViewModel's callbacks to the feed: cached and fresh feed data, an empty feed and failures.
 * Java, since implementors declare the failure code both as String and as String?.
 */
public interface FeedViewModelListener {
    void onFeedCacheDataLoaded(ArrayList<ExploreViewModel<?>> discoverVOArrayList);

    void onFeedDataLoaded(ArrayList<ExploreViewModel<?>> discoverVOArrayList, boolean isNewDiscover);

    void onEmptyFeedData(boolean isNewDiscover, Boolean isLoopCreationAllowed);

    void onFeedDataFailure(String code, boolean isSearch);
}

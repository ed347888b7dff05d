/*
 * Keeps mutable paging state for one feed tab. Nothing here is filled from JSON, and no method
 * checks or derives a value. Every field changes only through its setter except feedItems, which
 * is created once and filled through the list its getter returns.
 */
package com.lanmedor.sdk.data.model;

import com.lanmedor.sdk.data.remote.webservices.BaseAPIService;
import com.lanmedor.sdk.data.viewmodel.FeedViewModel;
import java.util.ArrayList;

/** Paging state of one feed tab (menu): its items, request status, page session and position. */
public class MenuViewModel {
    private int feedId;
    private MenuModel menuModel;
    /**
     * Starts at NONE, so a tab that has never been requested reports that status rather than null.
     */
    private FeedViewModel.APIStatus apiStatus = FeedViewModel.APIStatus.NONE;
    private BaseAPIService apiService;
    /**
     * Until their setters run, pageSession and response are null, isEndOfResults is false, and
     * expireMillis and lastPos are 0.
     */
    private String pageSession;
    private boolean isEndOfResults;
    private long expireMillis;
    private String response;
    private int lastPos;

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public MenuModel getMenuModel() {
        return menuModel;
    }

    public void setMenuModel(MenuModel menuModel) {
        this.menuModel = menuModel;
    }

    public FeedViewModel.APIStatus getApiStatus() {
        return apiStatus;
    }

    public void setApiStatus(FeedViewModel.APIStatus apiStatus) {
        this.apiStatus = apiStatus;
    }

    public BaseAPIService getApiService() {
        return apiService;
    }

    public void setApiService(BaseAPIService apiService) {
        this.apiService = apiService;
    }

    public String getPageSession() {
        return pageSession;
    }

    public void setPageSession(String pageSession) {
        this.pageSession = pageSession;
    }

    public boolean isEndOfResults() {
        return isEndOfResults;
    }

    public void setEndOfResults(boolean isEndOfResults) {
        this.isEndOfResults = isEndOfResults;
    }

    public long getExpireMillis() {
        return expireMillis;
    }

    public void setExpireMillis(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    /**
     * Final and built with the object, so getFeedItems never returns null and always returns this
     * same list; as there is no setter, changes to the items go through the returned list in
     * place.
     */
    private final ArrayList<ExploreViewModel<?>> feedItems = new ArrayList<>();

    public ArrayList<ExploreViewModel<?>> getFeedItems() {
        return feedItems;
    }

}

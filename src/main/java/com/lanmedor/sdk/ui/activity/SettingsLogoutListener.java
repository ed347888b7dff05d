/*
 * Response listener that completes a logout for SettingsAccountActivity. On success it calls
 * SSOManager.clearData with the activity, posts a KSLogoutEvent on the default EventBus and then
 * calls the activity's onLogoutComplete, in that order. On failure it does nothing.
 */
package com.lanmedor.sdk.ui.activity;

import com.lanmedor.sdk.core.interfaces.ResponseListener;
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent;
import com.lanmedor.sdk.data.viewmodel.SSOManager;

import org.greenrobot.eventbus.EventBus;

public final class SettingsLogoutListener implements ResponseListener {
    public final SettingsAccountActivity activity;

    public SettingsLogoutListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        SSOManager.INSTANCE.clearData(activity, true);
        EventBus.getDefault().post(new KSLogoutEvent());
        activity.onLogoutComplete();
    }

    /**
     * A failed response clears no data, posts no event and does not call back into the activity.
     */
    @Override
    public void onFailure(String error) {
    }
}

package com.lanmedor.sdk.data.viewmodel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanmedor.sdk.common.Utility;
import com.lanmedor.sdk.core.enums.WalletEventType;
import com.lanmedor.sdk.core.interfaces.ResponseListener;
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent;
import com.lanmedor.sdk.data.model.WalletRewardConfigModel;
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reward-points wallet of the signed-in user: whether the brand enables it, whether the user acts
 * as a brand (brands earn no points), the balance, and the reward events (e.g. a watched video).
 * Callers use the fields and the accessors alike, hence Java statics.
 */
public final class WalletManager {
    public static boolean isWalletEnabled = false;
    public static boolean isBrandProfile = false;
    public static WalletModel walletModel = null;
    public static WalletRewardConfigModel walletConfigModel = null;

    private WalletManager() {
    }

    /** The wallet as the balance endpoint returns it ("data"). */
    public static class WalletModel {
        @SerializedName("current_balance")
        private double currentBalance = 0.0;

        public double getCurrentBalance() {
            return currentBalance;
        }
    }

    public static boolean isWalletEnabled() {
        return isWalletEnabled;
    }

    public static void setWalletEnabled(boolean enabled) {
        isWalletEnabled = enabled;
    }

    public static void setBrandProfile(boolean isBrand) {
        isBrandProfile = isBrand;
    }

    public static WalletModel getWalletModel() {
        return walletModel;
    }

    public static void setWalletConfigModel(WalletRewardConfigModel config) {
        walletConfigModel = config;
    }

    /** Fetches the balance, keeps it and posts it (formatted) as a WalletPointsEvent. */
    public static void callAPIToGetWalletBalance(Context context) {
        new BaseAPIService(context, "wallet/balance", true, new HashMap<String, Object>(), new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                onBalance(response);
            }

            @Override
            public void onFailure(String error) {
                Utility.INSTANCE.printErrorLog("wallet/balance: " + error);
            }
        }, "GET_DATA", false);
    }

    /** Reports a reward event (e.g. VIEW of a video); the answer carries the new balance. */
    public static void callAPIForWalletEvent(Context context, String contentId, WalletEventType event) {
        if (!isWalletEnabled || isBrandProfile || context == null || contentId == null) return;
        try {
            JSONObject body = new JSONObject();
            body.put("content_id", contentId);
            body.put("event", event.getValue());
            new BaseAPIService(context, "wallet/event", Utility.INSTANCE.getRequestBody(body.toString()), true, new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    onBalance(response);
                }

                @Override
                public void onFailure(String error) {
                    Utility.INSTANCE.printErrorLog("wallet/event: " + error);
                }
            }, "POST", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onBalance(String response) {
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            if (data == null || !data.has("current_balance")) return;
            walletModel = new Gson().fromJson(data.toString(), WalletModel.class);
            WalletPointsEvent pointsEvent = new WalletPointsEvent();
            pointsEvent.setCurrentBalance(Utility.INSTANCE.formatBalance(walletModel.getCurrentBalance()));
            EventBus.getDefault().post(pointsEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

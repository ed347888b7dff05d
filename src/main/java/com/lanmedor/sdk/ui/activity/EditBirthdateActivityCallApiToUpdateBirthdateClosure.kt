/*
 * Runs once the birthdate update request succeeds. It logs a "Birth Date Changed" event and writes
 * activity.birthdate into the cached user JSON in shared preferences. It then sets RESULT_OK and
 * calls manageBack. Failure does nothing, so the activity stays open with no result set.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Activity
import com.lanmedor.lanmedor.EventParams
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.GsonUtils
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.UserModel
import com.google.gson.Gson

class EditBirthdateActivityCallApiToUpdateBirthdateClosure(private val activity: EditBirthdateActivity) : ResponseListener {
    override fun onSuccess(response: String?) {
        val eventParams = EventParams.create(
            "event_record_screen",
            "edit_birthdate",
            "event_target_screen",
            "none"
        )
        GenuInApplication.getInstance().sendEventLogs(
            "Birth Date Changed",
            eventParams
        )
        // The cached user is re-read and re-serialized so that only its birthday changes.
        val user: UserModel = GsonUtils.fromJson(
            SharedPrefUtils.getStringPreference(
                activity,
                "user_object"
            ), UserModel::class.java
        )
        user.birthday = activity.birthdate
        val user_object: String = Gson().toJson(user, UserModel::class.java)
        SharedPrefUtils.setStringPreference(
            activity,
            "user_object",
            user_object
        )
        // The result is set before manageBack so it is in place when the activity goes back.
        activity.setResult(Activity.RESULT_OK)
        activity.manageBack()
    }

    override fun onFailure(error: String?) {
    }

}

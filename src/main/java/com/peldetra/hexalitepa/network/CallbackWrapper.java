/*
 * Retrofit callback that sits between a call and a screen. When created with an Activity, it
 * answers a 401 with a non-cancelable token expired dialog and any status of 500 or more with a
 * server busy dialog. Every other response is passed to the listener. Failures, and all responses
 * under a non-Activity context, go straight to the listener. The listener is optional and is
 * attached with setCallback, which returns this so the call can be chained onto the constructor.
 */
package com.peldetra.hexalitepa.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.location.AssistanceUpdateLocationService;
import com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallbackWrapper<T> implements Callback<T> {

    public interface ResponseListener<T> {
        void onFailure(Call<T> call, Throwable t);

        void onUnauthorized();

        void onServerError();

        void onResponse(Call<T> call, Response<T> response);
    }

    /**
     * Decides the path taken in onResponse: only an Activity gets the dialog handling.
     */
    private Context mContext;

    private ResponseListener<T> mCallback;

    public CallbackWrapper(Context context) {
        mContext = context;
    }

    public CallbackWrapper<T> setCallback(ResponseListener<T> callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // With no listener set, transport failures are dropped silently.
        if (mCallback != null) {
            mCallback.onFailure(call, t);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // Token expired.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // The listener, if one is set, is told first; the dialog is then launched whether
                // or not a listener exists.
                if (mCallback != null) {
                    mCallback.onUnauthorized();
                } else {
                    // no listener: stop the location service
                    activity.stopService(new Intent(activity, AssistanceUpdateLocationService.class));
                }

                Intent intent = new Intent(activity, HexaliteAlertDialogActivity.class);
                intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_DIALOG_TYPE", HexaliteAlertDialogActivity.DialogType.TOKEN_EXPIRED.getValue());
                intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_IS_CANCELABLE", false);
                // The HTTP status is used as the request code, so onActivityResult sees 401 here
                // and the actual server status in the branch below.
                activity.startActivityForResult(intent, response.code());
            } else if (response.code() >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                if (mCallback != null) {
                    mCallback.onServerError();
                }

                Intent intent = new Intent(activity, HexaliteAlertDialogActivity.class);
                intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_TITLE", activity.getText(R.string.msg_error));
                intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_MESSAGE", activity.getText(R.string.msg_server_busy));
                intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_IS_CANCELABLE", false);
                activity.startActivityForResult(intent, response.code());
            } else {
                // Success codes and every other client error, such as 404, reach onResponse
                // unchanged.
                if (mCallback != null) {
                    mCallback.onResponse(call, response);
                }
            }
        } else {
            // Without an Activity no dialog can be started, so 401 and 5xx responses also reach
            // onResponse.
            if (mCallback != null) {
                mCallback.onResponse(call, response);
            }
        }
    }
}

/*
 * Reports a dispatcher as online by calling the given API's setDispatcherOnline with the display
 * name. The call is enqueued, so the caller's callback receives the response asynchronously.
 */
package com.peldetra.hexalitepa.services.onlineProvider;

import android.util.Log;

import com.peldetra.hexalitepa.api.DispatcherApi;
import com.peldetra.hexalitepa.vo.OAuth2User;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public class OnlineProviderClientImpl implements OnlineProviderClient{
    private DispatcherApi mProviderService;

    public OnlineProviderClientImpl(DispatcherApi providerService){
        mProviderService = providerService;
    }

    /**
     * For a non-dispatcher nothing is sent and the callback is never invoked, so callers must not
     * wait on it.
     */
    @Override
    public void send(String displayName,OAuth2User oAuth2User, Callback<ResponseBody> callback) {

        // Only dispatchers report their online status
        if(oAuth2User.isDispatcher()) {
            Log.d(TAG,"sending online provider");
            mProviderService.setDispatcherOnline(displayName)
                    .enqueue(callback);
        }

    }

    private final String TAG = "OnlineProvider";
}

/*
 * Contract for reporting a user as online by display name, with the answer delivered through an
 * asynchronous Retrofit callback.
 */
package com.peldetra.hexalitepa.services.onlineProvider;

import com.peldetra.hexalitepa.vo.OAuth2User;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public interface OnlineProviderClient {
    void send(String displayName,OAuth2User oAuth2User,
              Callback<ResponseBody> callback);
}

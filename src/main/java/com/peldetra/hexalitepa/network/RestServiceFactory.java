/*
 * Builds Retrofit service proxies for the REST backend. Each create or parse call builds a new
 * OkHttp client and Retrofit instance. The setup uses Gson with a Date adapter, RxJava2 call
 * support, TLS 1.2 where available, request logging and fixed accept headers. The base URL and the
 * language are static state set at startup by setBaseUrl and setLanguage. The base URL is read
 * when a Retrofit is built, so services created before setBaseUrl keep the placeholder address;
 * the language is read again on every request.
 */
package com.peldetra.hexalitepa.network;

import android.content.Context;
import android.util.Log;

import com.peldetra.hexalitepa.api.converter.DateTypeAdapter;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory class to build a RESTFul webService proxy.
 */
public class RestServiceFactory {

    private static final String TAG = "RestServiceFactory";

    /**
     * Sent as accept-language on every request; stays en until setLanguage runs.
     */
    private static String lang = "en";

    /**
     * Create REST service.
     */
    public static <T> T create2(Class<T> clazz) {
        // Uses a 60 second timeout and BODY-level logging.
        Retrofit retrofit = getDefaultRetrofit();
        return retrofit.create(clazz);
    }

    /**
     * 如果客户端访问API服务超时时间与默认时间不同，使用此方法指定访问服务超时时间
     */
    public static <T> T createWithTimeout(Class<T> clazz, int timeout) {
        // The timeout is in seconds and applies to connecting, reading and writing separately: 15
        // allows up to 15 seconds for each phase.
        Retrofit retrofit = getRetrofit(timeout);
        return retrofit.create(clazz);
    }

    /**
     * 指定超时时间
     */
    public static <T> T createWithLogging(Class<T> clazz, HttpLoggingInterceptor.Level logLevel, int timeout) {
        Retrofit retrofit = buildRetrofit(logLevel, timeout);
        return retrofit.create(clazz);
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static <T> T parseBody(Class<T> clazz, ResponseBody body) {
        // Converts with the same Gson setup the services use. Any failure is logged and reported
        // and null is returned, so callers must handle null.
        T res = null;
        try {
            Retrofit retrofit = getDefaultRetrofit();
            Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(clazz, new Annotation[0]);
            res = converter.convert(body);
        } catch (Exception e) {
            Log.e(TAG, "getBody: ", e);
            AnalyticsTracker.trackError(e);
        }

        return res;
    }

    public static <T> T parseBodyOrThrow(Class<T> clazz, ResponseBody body) throws IOException {
        // Same conversion as parseBody, but errors reach the caller instead of becoming null.
        Retrofit retrofit = getDefaultRetrofit();
        Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(clazz, new Annotation[0]);
        return converter.convert(body);
    }

    public static Retrofit buildRetrofit(HttpLoggingInterceptor.Level logLevel, int timeout) {
        // useTls12 is always true here, so the TLS 1.2 factory is applied whenever it could be
        // created.
        OkHttpClient.Builder builder = buildHttpClient(true, logLevel, timeout);
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build();
    }

    // Custom gson instance
    private static Gson createGson() {
        // Dates in request and response bodies go through DateTypeAdapter.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();
    }

    public static Retrofit getDefaultRetrofit() {
        return buildRetrofit(HttpLoggingInterceptor.Level.BODY, 60);
    }

    public static Retrofit getRetrofit(int timeout) {
        return buildRetrofit(HttpLoggingInterceptor.Level.BODY, timeout);
    }

    private static OkHttpClient.Builder buildHttpClient(boolean useTls12, HttpLoggingInterceptor.Level logLevel, int timeout) {
        // Stays null if the TLS 1.2 context cannot be created or initialised; the client then
        // keeps OkHttp's default socket factory.
        SSLSocketFactory sslSocketFactory = null;
        try {
            // TLSv1.2 context with the platform's default trust managers
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new java.security.SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Log.e(TAG, "getUnsafeOkHttpClient: ", e);
            AnalyticsTracker.trackError(e);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The same number of seconds bounds the connect, read and write phases.
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        if (useTls12 && sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory);
        }

        // 所有接口均需要添加的header
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            // header replaces any accept-language the request already has, while addHeader
            // appends. A request that declares its own accept therefore sends both values.
            Request authorisedRequest = request.newBuilder()
                    .header("accept-language", lang)
                    .addHeader("accept", "application/json")
                    .build();
            return chain.proceed(authorisedRequest);
        });

        // Added after the header interceptor, so logged requests include the added headers. BODY
        // level logs full request and response bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(logLevel);
        builder.addInterceptor(loggingInterceptor);

        return builder;
    }

    /***********************************************************
     * Base URL of the REST services.
     ***********************************************************/
    private static String BASE_URL = "http://127.0.0.1/";

    /***********************************************************
     * Set BASE_URL when the application starts.
     ***********************************************************/
    public static void setBaseUrl(String baseUrl) {
        // Read each time a Retrofit is built, so it must be set before services are created.
        // onCreate sets it from the environment host and port.
        BASE_URL = baseUrl;
    }

    public static synchronized void setLanguage(Context context) {
        // Takes only the language part of the current locale, for example zh for a Chinese locale.
        // The interceptor reads it on every request, so existing clients pick up a change.
        lang = context.getResources().getConfiguration().locale.getLanguage();
    }

}

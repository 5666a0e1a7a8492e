package com.velmeria.instagramdownloader.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velmeria.instagramdownloader.R;

import okhttp3.OkHttpClient;

/**
 * The application: holds the one Volley queue, image loader and OkHttp client that the screens
 * share, and copies Firebase Remote Config into the shared preferences that the screens read.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Set when Remote Config asks for the message screen and the user has not seen it yet.
     * MainActivity then hands over to MessageActivity, which clears it.
     */
    public static boolean showWebView = false;

    /** The string values that the screens read from the shared preferences. */
    static final String[] CONFIG_STRINGS = {"UrlStringStart", "UrlStringEnd", "ThumpStart", "ThumpEnd",
            "PattrenCaption", "PattrenPhoto", "PattrenVideo", "PattrenVideoToFindPhoto",
            "PattrenDescriptionRemoveCharacter", "PattrenDescriptionRemoveEmoji",
            "PattrenFullUrl39Withwww", "PattrenFullUrl38Withwww", "PattrenFullUrlWithwww",
            "PattrenFullUrl10Withwww", "URL", "HTML", "EnYes", "EnNo", "EnLater", "ArYes", "ArNo",
            "ArLater", "WebViewUrlYes", "WebViewUrlLater"};
    /** The boolean values that the screens read from the shared preferences. */
    static final String[] CONFIG_BOOLEANS = {"IsUseUrl", "IsVisibleYes", "IsVisibleNo", "IsVisibleLater"};

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private OkHttpClient mOkHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        setUpRemoteConfigFireBase();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        return mOkHttpClient;
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    /**
     * Fetches Remote Config and copies each value it holds into the app's shared preferences under
     * the same key; keys it lacks keep their stored value, so the screens' defaults stand.
     */
    public void setUpRemoteConfigFireBase() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        if (!config.fetchAndActivate()) {
            Log.d(TAG, "Remote Config not fetched");
            return;
        }
        java.util.Set<String> keys = config.getKeysByPrefix("");
        SharedPreferences preferences = getSharedPreferences(getString(R.string.sharedPreference), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : CONFIG_STRINGS) {
            if (keys.contains(key)) editor.putString(key, config.getString(key));
        }
        for (String key : CONFIG_BOOLEANS) {
            if (keys.contains(key)) editor.putBoolean(key, config.getBoolean(key));
        }
        editor.apply();
        if (config.getBoolean("ShowWebView") && !preferences.contains("IsUserViewMessageBefore")) {
            showWebView = true;
        }
    }
}

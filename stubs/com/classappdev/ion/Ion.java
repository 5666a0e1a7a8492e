package com.classappdev.ion;

import android.content.Context;

import com.classappdev.ion.builder.Builders;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the copy of the ION HTTP library that the downloaders import, which no registry
 * serves: Ion.with(context).load(url) and then write(File) or asString(Charset). It hands the
 * transfer to OkHttp.
 */
public class Ion {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Ion with(Context context) {
        return new Ion();
    }

    public Builders.Any.B load(String url) {
        return new Builders.Any.B(CLIENT, url);
    }
}

package com.classappdev.ion.builder;

import android.widget.ProgressBar;

import com.classappdev.async.future.Future;
import com.classappdev.ion.ProgressCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Part of the stand-in for the ION HTTP library (see ion.Ion): the request builder that the
 * downloaders use. A response other than 2xx ends the transfer with an IOException.
 */
public class Builders {

    public static class Any {

        public static class B {
            private final OkHttpClient client;
            private final String url;
            private ProgressBar progressBar;
            private ProgressCallback progressCallback;

            public B(OkHttpClient client, String url) {
                this.client = client;
                this.url = url;
            }

            /** Shows the progress in percent on the bar. */
            public B progressBar(ProgressBar progressBar) {
                this.progressBar = progressBar;
                return this;
            }

            public B progressHandler(ProgressCallback callback) {
                this.progressCallback = callback;
                return this;
            }

            public Future<File> write(File file) {
                return transfer(file, null);
            }

            public Future<String> asString(Charset charset) {
                return transfer(null, charset);
            }

            /** Saves the body in file, or, when file is null, decodes it with charset. */
            private <T> Future<T> transfer(final File file, final Charset charset) {
                return new Future<T>() {
                    private Call call;

                    @Override
                    protected void start() {
                        try {
                            call = client.newCall(new Request.Builder().url(url).build());
                        } catch (IllegalArgumentException e) {
                            complete(e, null);
                            return;
                        }
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                complete(e, null);
                            }

                            @Override
                            @SuppressWarnings("unchecked")
                            public void onResponse(Call call, Response response) {
                                try (ResponseBody body = response.body()) {
                                    if (!response.isSuccessful())
                                        throw new IOException("HTTP " + response.code() + " for " + url);
                                    OutputStream out = file != null ? new FileOutputStream(file) : new ByteArrayOutputStream();
                                    try {
                                        copy(body.byteStream(), out, body.contentLength());
                                    } finally {
                                        out.close();
                                    }
                                    complete(null, (T) (file != null ? file : new String(((ByteArrayOutputStream) out).toByteArray(), charset)));
                                } catch (IOException e) {
                                    complete(e, null);
                                }
                            }

                            private void copy(InputStream in, OutputStream out, final long total) throws IOException {
                                byte[] buffer = new byte[8192];
                                long done = 0;
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                    done += read;
                                    final long downloaded = done;
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressBar != null && total > 0)
                                                progressBar.setProgress((int) (downloaded * 100 / total));
                                            if (progressCallback != null)
                                                progressCallback.onProgress(downloaded, total);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    protected void stop() {
                        if (call != null) call.cancel();
                    }
                };
            }
        }
    }
}

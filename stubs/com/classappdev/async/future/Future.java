package com.classappdev.async.future;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Part of the stand-in for the ION HTTP library (see ion.Ion): a transfer that starts when its
 * callback is set and hands its result, or the exception, to that callback on the main thread.
 * Cancelling stops the transfer, and its callback is then never called.
 */
public abstract class Future<T> implements java.util.concurrent.Future<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile boolean cancelled;
    private FutureCallback<T> callback;
    private T result;
    private Exception error;

    public Future<T> setCallback(FutureCallback<T> callback) {
        this.callback = callback;
        start();
        return this;
    }

    protected abstract void start();

    protected abstract void stop();

    protected void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    protected void complete(final Exception e, final T value) {
        error = e;
        result = value;
        finished.countDown();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callback != null) callback.onCompleted(e, value);
            }
        });
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) return false;
        cancelled = true;
        stop();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return cancelled || finished.getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        finished.await();
        return value();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!finished.await(timeout, unit)) throw new TimeoutException();
        return value();
    }

    private T value() throws ExecutionException {
        if (error != null) throw new ExecutionException(error);
        return result;
    }
}

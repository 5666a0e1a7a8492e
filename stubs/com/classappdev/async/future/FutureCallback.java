package com.classappdev.async.future;

/**
 * Part of the stand-in for the ION HTTP library (see ion.Ion): told once, on the main thread, of
 * the result of a transfer or the exception that ended it.
 */
public interface FutureCallback<T> {
    void onCompleted(Exception e, T result);
}

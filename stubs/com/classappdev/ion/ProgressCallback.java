package com.classappdev.ion;

/**
 * Part of the stand-in for the ION HTTP library (see Ion): told on the main thread how many bytes
 * of how many have arrived (total is -1 when the server does not say).
 */
public interface ProgressCallback {
    void onProgress(long downloaded, long total);
}

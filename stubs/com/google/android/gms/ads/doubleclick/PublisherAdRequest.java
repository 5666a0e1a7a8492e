package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for an ad request: it carries nothing, since the stand-in ad view shows no ad.
 */
public class PublisherAdRequest {

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}

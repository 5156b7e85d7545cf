/*
 * Stand-in for the engine's bundled OkHttp Request: wraps okhttp3.Request.
 */
package org.cocos2dx.okhttp3;

/**
 * Its builder sets only the URL; OkHttp's also sets headers.
 */
public final class Request {
    final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}

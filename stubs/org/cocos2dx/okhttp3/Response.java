/*
 * Stand-in for the engine's bundled OkHttp Response: wraps okhttp3.Response.
 */
package org.cocos2dx.okhttp3;

import okhttp3.ResponseBody;

public final class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody body() {
        return response.body();
    }
}

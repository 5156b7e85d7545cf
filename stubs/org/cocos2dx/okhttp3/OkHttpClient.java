/*
 * Stand-in for the OkHttp copy that the Cocos2d-x engine bundles under org.cocos2dx.okhttp3:
 * hands each call on to com.squareup.okhttp3:okhttp.
 */
package org.cocos2dx.okhttp3;

public class OkHttpClient {
    final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }
}

/*
 * Adapts OkHttp's Callback to a two-method contract. Transport failures and non-2xx responses both
 * reach onError as a message, while successful responses reach onSuccess with the body still open.
 */
package com.daldarel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class HttpCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        onError(e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            // Non-successful responses pass only the status message, so the body is closed here.
            response.close();
            onError(response.message());
        }
    }
    
    // The implementation receives an open response and is responsible for closing it.
    public abstract void onSuccess(Response response);
    public abstract void onError(Object error);
}

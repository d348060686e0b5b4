// Stand-in for the game SDK's retrofit2 Call: one HTTP request, run in the background.
package com.bytedance.retrofit2;

import app.main.ResponseCallback;

public interface Call<T> {
    /** Sends the request on a background thread; the callback runs on the main looper. */
    void enqueue(ResponseCallback<T> callback);
}

// Stand-in for the game SDK's network callback: a Call's result, delivered on the main thread.
package app.main;

import com.bytedance.retrofit2.Call;

public interface ResponseCallback<T> {
    void onResponse(Call<T> call, ApiResponse<T> response);

    void onFailure(Call<T> call, Throwable throwable);
}

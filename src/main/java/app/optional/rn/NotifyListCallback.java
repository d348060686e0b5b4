/*
 * Receives the loaded NofitfyResponse.NotifyData entries, or a failure message.
 */
package app.optional.rn;

import com.bytedance.ttgame.rn.model.NofitfyResponse;

import java.util.List;

public interface NotifyListCallback {
    void onNotifyListLoaded(List<NofitfyResponse.NotifyData> notifies);

    void onFailure(String message);
}

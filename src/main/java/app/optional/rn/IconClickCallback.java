/*
 * Receives one loaded Scene through onSceneLoaded.
 */
package app.optional.rn;

import com.bytedance.ttgame.rn.model.Scene;

public interface IconClickCallback {
    void onSceneLoaded(Scene scene);
}

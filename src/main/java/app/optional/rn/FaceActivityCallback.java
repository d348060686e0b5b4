/*
 * Hands over the loaded list of Scene.SceneActivity entries.
 */
package app.optional.rn;

import com.bytedance.ttgame.rn.model.Scene;

import java.util.List;

public interface FaceActivityCallback {
    void onActivitiesLoaded(List<Scene.SceneActivity> activities);
}

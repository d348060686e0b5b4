/*
 * Starts the system gallery picker or camera from an activity, and turns the activity result into
 * one answer on a React Native Callback that is fixed at construction. The camera launch stores
 * the directory choice in shareDir. handleResult reads it when a bitmap comes back, so the host
 * must pass the onActivityResult for these requests into handleResult.
 */
package app.optional.rn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.react.bridge.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * desc: 选择相册图片或拍照，结果回调给 JS
 */
public class MediaPicker {
    private static final String TAG = "MediaPicker";

    private final Callback callback;

    /**
     * Defaults to true. Only the camera launch changes it, and the value carries over to later
     * results.
     */
    private boolean shareDir = true;

    public MediaPicker(Callback callback) {
        this.callback = callback;
    }

    // 相册
    public void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    // 拍照，照片保存在共享图片目录或应用目录
    public void launch(Activity activity, int requestCode, boolean shareDir) {
        this.shareDir = shareDir;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.invoke(RnUtils.fail("cancel"));
            return;
        }
        Map<String, String> result = new HashMap<>();
        // A picker result carries a URI, which is returned as is, without copying the image.
        if (data.getData() != null) {
            result.put("uri", data.getData().toString());
            callback.invoke(RnUtils.successWithData(result));
            return;
        }
        // A camera started without EXTRA_OUTPUT returns only a thumbnail bitmap in the "data"
        // extra, and that bitmap is what gets saved.
        Bitmap photo = data.getParcelableExtra("data");
        if (photo == null) {
            callback.invoke(RnUtils.fail("no image"));
            return;
        }
        // true selects the app's external Pictures folder, false its internal files folder.
        File dir = shareDir ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : activity.getFilesDir();
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            RnLogger.error(TAG, "save photo failed: " + e);
            callback.invoke(RnUtils.fail("save photo failed"));
            return;
        }
        // The answer is a file: URI of the JPEG just written at quality 90.
        result.put("uri", file.toURI().toString());
        callback.invoke(RnUtils.successWithData(result));
    }
}

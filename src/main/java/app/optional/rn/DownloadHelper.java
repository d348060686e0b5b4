/*
 * Queues downloads with the system DownloadManager into the public Downloads folder and tracks
 * their ids. onDownloadComplete reacts only to ids this helper queued, logging their status and
 * local URI. release removes every download that is still pending.
 */
package app.optional.rn;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * desc: 用系统 DownloadManager 下载 JS 请求的文件
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    private final DownloadManager downloadManager;

    private final Set<Long> pendingIds = ConcurrentHashMap.newKeySet();

    public DownloadHelper(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public long download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(uri.getLastPathSegment());
        // The last path segment names both the notification title and the saved file; a URL ending
        // in /files/app.zip saves as app.zip.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = downloadManager.enqueue(request);
        pendingIds.add(id);
        return id;
    }

    public void onDownloadComplete(long downloadId) {
        // An id removed here is no longer pending, so each completion is handled only once and
        // release will not cancel it.
        if (!pendingIds.remove(downloadId)) {
            return;
        }
        // Try-with-resources closes the cursor, and a null cursor is simply skipped.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                RnLogger.info(TAG, "download " + downloadId + " status " + status + " " + localUri);
            }
        }
    }

    // 引擎销毁时取消未完成的下载
    public void release() {
        for (Long id : pendingIds) {
            downloadManager.remove(id);
        }
        pendingIds.clear();
    }
}

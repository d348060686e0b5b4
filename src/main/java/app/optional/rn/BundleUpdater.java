/*
 * Downloads named bundles from the game server into the bundle directory through a process-wide
 * singleton. start queues one BundleTask per name and asks the TaskQueue to drain. The queue's
 * single-thread executor runs drain jobs one after another, so only one download runs at a time,
 * even when start is called again while a download is running.
 */
package app.optional.rn;

import app.main.BundleTask;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * desc: 按名字从游戏服务器下载 bundle 到 bundle 目录，同一时间只有一个下载线程
 */
public class BundleUpdater {
    private static final String TAG = "BundleUpdater";

    private static BundleUpdater instance;

    private final TaskQueue queue = new TaskQueue();

    public static synchronized BundleUpdater getInstance() {
        if (instance == null) {
            instance = new BundleUpdater();
        }
        return instance;
    }

    public TaskQueue getQueue() {
        return queue;
    }

    public boolean start(List<String> bundleNames) {
        for (String name : bundleNames) {
            queue.add(new BundleTask(name));
        }
        queue.execute();
        return true;
    }

    public static class TaskQueue {
        private final ConcurrentLinkedQueue<BundleTask> tasks = new ConcurrentLinkedQueue<>();

        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void add(BundleTask task) {
            tasks.add(task);
        }

        /**
         * Each call submits one drain job. A job that finds the queue already emptied by an
         * earlier job simply ends.
         */
        public void execute(String... params) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BundleTask task;
                    // The server URL and bundle dir are read per task, so they reflect DevConfig
                    // and BundlePaths at download time rather than when start was called.
                    while ((task = tasks.poll()) != null) {
                        boolean success = task.run(DevConfig.getInstance().getServerUrl(), BundlePaths.getBundleDir());
                        RnLogger.info(TAG, "download " + task.getBundleName() + (success ? " done" : " failed"));
                    }
                }
            });
        }
    }
}

/*
 * Loads React Native bundle lists and opens React Native pages from URLs. preloadBundles waits two
 * seconds on the main looper and fetches bundle names through DevConfig: the cached list, the
 * business list, or the common list followed by the business list. It passes those names to
 * BundleUpdater through loadBundleList, at most once per 30 seconds after a successful fetch.
 * openUrlWithCallback parses the query string by hand and checks the activity, the enabled switch,
 * the module name and the bundle in files or assets. It then rewrites the page scheme for
 * orientation and either shows an RnWindow through openWindow or routes the URL through Router.
 */
package app.optional.rn;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.main.BundleTask;
import app.main.Router;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrnBundleManager
{
    /**
     * Shared by every call. Once BundleUpdater.start has returned true, later lists are appended
     * to the updater's queue instead of starting it again. It is only assigned inside
     * loadBundleList.
     */
    private static boolean loading = false;

    /**
     * Wall-clock millis of the last successful list fetch, where 0 means none yet. Failed fetches
     * leave it unchanged, so they never start the 30-second quiet period.
     */
    private static long lastLoadTime = 0L;

    public static void preloadBundles(final boolean fromCache)
    {
        if (!RnUtils.isRnEnabled())
        {
            return;
        }
        long currentTime = System.currentTimeMillis();
        Log.e("kris", "get bundle" + lastLoadTime + " " + currentTime);
        // Skips the call while fewer than 30,000 ms have passed since the last success. For
        // example, last 100,000 and now 115,000 gives 15,000, so the call returns. A negative
        // difference, from the clock moving backwards, does not block.
        if (lastLoadTime != 0L && currentTime - lastLoadTime >= 0L && currentTime - lastLoadTime < 30 * 1000)
        {
            return;
        }
        // Runnables posted here run on the main thread, so the DevConfig fetches start from the UI
        // thread two seconds after the call.
        Handler handler = new Handler(Looper.getMainLooper());
        if (!fromCache)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A preloadType of 1 or 2 fetches only the business list. Any other value
                    // fetches the common list first and then the business list.
                    if (BundlePaths.preloadType == 1 || BundlePaths.preloadType == 2)//只对业务预加载
                    {
                        DevConfig.getInstance().fetchBusinessBundleList(new BundleListCallback()
                        {
                            @Override
                            public void onSuccess(List<String> list)
                            {
                                if (list != null && list.size() > 0)
                                {
                                    loadBundleList(list);
                                }
                                // Set even when the list is empty, so an empty answer still
                                // suppresses another fetch for 30 seconds.
                                lastLoadTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onFailure(String message)
                            {
                                Log.e("kris", "failed : " + message);
                            }
                        });
                    }
                    else//对common和业务预加载
                    {
                        DevConfig.getInstance().fetchCommonBundleList(new BundleListCallback()
                        {
                            @Override
                            public void onSuccess(final List<String> commonList)
                            {
                                Log.e("kris", "suecces commonlist : " + commonList.size());
                                DevConfig.getInstance().fetchBusinessBundleList(new BundleListCallback()
                                {
                                    @Override
                                    public void onSuccess(List<String> list)
                                    {
                                        Log.e("kris", "suecces : " + (list == null ? 0 : list.size()));
                                        // Common names go first, then business names. If the
                                        // business fetch fails, nothing is loaded even though the
                                        // common list arrived, and lastLoadTime stays unchanged.
                                        List<String> tempList = Collections.synchronizedList(new ArrayList<String>());
                                        tempList.addAll(commonList);
                                        if (list != null)
                                        {
                                            tempList.addAll(list);
                                        }
                                        if (tempList != null && tempList.size() > 0)
                                        {
                                            loadBundleList(tempList);
                                        }
                                        lastLoadTime = System.currentTimeMillis();
                                    }

                                    @Override
                                    public void onFailure(String message)
                                    {
                                        Log.e("kris", "failed111 : " + message);

                                    }
                                });
                            }

                            @Override
                            public void onFailure(String message)
                            {
                                Log.e("kris", "failed : " + message);

                            }
                        });
                    }
                }
            }, 2000);
        }
        else
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // With fromCache the locally kept list is read instead of the remote ones, and
                    // failures are ignored.
                    DevConfig.getInstance().fetchCachedBundleList(new BundleListCallback()
                    {
                        @Override
                        public void onSuccess(List<String> list)
                        {
                            if (list != null && list.size() > 0)
                            {
                                loadBundleList(list);
                            }
                            lastLoadTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onFailure(String message)
                        {

                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * When checkBundleList returns true the list is dropped. The first accepted list starts the
     * updater. After it has started, each name becomes a BundleTask on the updater's queue and the
     * queue is run again.
     */
    private static final void loadBundleList(List<String> list)
    {
        if (DevConfig.getInstance().checkBundleList(list))
        {
            return;
        }
        DevConfig.getInstance().checkBundleList(list);
        if (loading)
        {
            for (int i = 0; i < list.size(); i++)
            {
                BundleUpdater.getInstance().getQueue().add(new BundleTask(list.get(i)));
            }
            BundleUpdater.getInstance().getQueue().execute();
        }
        else
        {
            // If start returns false, loading stays false and the next list tries to start the
            // updater again.
            loading = BundleUpdater.getInstance().start(list);
        }
    }

    private static final String TAG = "BRNBundleManager";

    public static boolean openUrl(Activity activity, String fullUrl)
    {
        return openUrlWithCallback(activity, fullUrl, null, "");
    }

    /**
     * Returns true when a page or window open was attempted. Every early exit calls
     * callback.onFail with "-1", reports an error through DevConfig and returns false. For windows
     * the real outcome arrives later through the callback.
     */
    public static boolean openUrlWithCallback(Activity activity, String fullUrl,
                                              OpenCallback callback, String inGameId)
    {
        if (TextUtils.isEmpty(fullUrl))
        {
            if (callback != null)
            {
                callback.onFail("-1");
            }
            // With no URL there are no module params yet, so the report carries only the in-game
            // id.
            Bundle bundle = new Bundle();
            bundle.putString("inGameID", inGameId);
            DevConfig.getInstance().reportError(new RnParamException("url is empty"), bundle);
            return false;
        }
        // 分割url，?号后面所有的字符串作为参数解析
        String[] split = fullUrl.split("\\?");
        String rctModuleName = null;
        String rctModule = null;
        Bundle moduleParams = new Bundle();

        // Only the text between the first and second '?' is parsed. Pairs without '=' are skipped,
        // and for a pair like k=a=b only a is kept. Values other than rctModuleParams are stored
        // without URL-decoding.
        if (split.length >= 2)
        {
            String params = split[1];

            split = params.split("&");

            Bundle args = new Bundle();

            for (String string : split)
            {
                String[] keyValueArray = string.split("=");

                if (keyValueArray.length >= 2)
                {
                    args.putString(keyValueArray[0], keyValueArray[1]);
                }
            }

            rctModule = args.getString("rctModule");
            rctModuleName = args.getString("rctModuleName");
            try
            {
                // A missing rctModuleParams decodes to an empty string. A null Bundle from
                // toBundle gives an empty Bundle. A malformed escape that makes decode throw
                // leaves the empty Bundle from above in place.
                String moduleParamsString = URLDecoder.decode(args.getString("rctModuleParams", ""), "UTF-8");
                if (null != moduleParamsString)
                {
                    final Bundle bundle = RnUtils.toBundle(moduleParamsString);
                    if (null != bundle)
                    {
                        moduleParams = bundle;
                    }
                    else
                    {
                        moduleParams = new Bundle();
                    }
                }
            }
            catch (UnsupportedEncodingException | IllegalArgumentException e)
            {
                e.printStackTrace();
            }

        }
        if ( moduleParams != null ) {
            // Added in every case, so each later error report and the window options carry the
            // in-game id.
            moduleParams.putString("inGameID", inGameId);
        }

        if (activity == null)
        {
            if (callback != null)
            {
                callback.onFail("-1");
            }
            DevConfig.getInstance().reportError(new RnParamException("activity is null"), moduleParams);
            return false;
        }
        if (!RnUtils.isRnEnabled())
        {
            if (callback != null)
            {
                callback.onFail("-1");
            }
            DevConfig.getInstance().reportError(new RnDisabledException(), moduleParams);
            return false;
        }
        // Recorded only after the activity and the enabled switch have passed, and before the
        // module name is checked.
        RnMonitor.recordOpen(fullUrl);

        // Parsed from the URL before any scheme rewrite below. Only its screenOrientation query
        // parameter is read.
        Uri uri = Uri.parse(fullUrl);

        if (TextUtils.isEmpty(rctModuleName))
        {
            RnLogger.info("BRNWindowManager", "open window moduleName null");
            if (callback != null)
            {
                callback.onFail("-1");
            }
            DevConfig.getInstance().reportError(new RnParamException("moduleName is empty"), moduleParams);
            return false;
        }

        // A downloaded copy takes precedence: assets are consulted only when no bundle file
        // exists, and an existing file must also be non-empty. In debug mode a missing or empty
        // bundle is reported and onFail is called, but the open still continues.
        if (!BrnRuntimeLoader.isBundleInFiles(rctModule))
        {
            if (!BrnRuntimeLoader.isBundleInAssets(activity, rctModule))
            {
                RnLogger.info("BRNWindowManager", "open window bundle  not found");
                if (callback != null)
                {
                    callback.onFail("-1");
                }
                DevConfig.getInstance().reportError(new BundleNotFoundException(), moduleParams);
                if (!DevConfig.getInstance().isDebug())
                {
                    return false;
                }
            }
        }
        else
        {
            if (!BrnRuntimeLoader.isBundleReady(rctModule))
            {
                RnLogger.info("BRNWindowManager", "bundle is empty");
                if (callback != null)
                {
                    callback.onFail("-1");
                }
                DevConfig.getInstance().reportError(new BundleEmptyException(), moduleParams);
                if (!DevConfig.getInstance().isDebug())
                {
                    return false;
                }
            }
        }

        // On API levels other than O, a rnpage URL becomes rnpage_p when portrait is requested.
        // The orientation inside rctModuleParams wins over the URL's own screenOrientation. With
        // sensorPortrait in the URL but landscape in the params, nothing is rewritten.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            if (fullUrl.contains("://rnpage?"))
            {
                String screenOrientation = uri.getQueryParameter("screenOrientation");
                String mScreenOrientation = moduleParams.getString("screenOrientation");
                if (TextUtils.isEmpty(mScreenOrientation))
                {
                    if ("sensorPortrait".equals(screenOrientation))
                    {
                        fullUrl = fullUrl.replace("://rnpage?", "://rnpage_p?");
                    }
                }
                else if ("sensorPortrait".equals(mScreenOrientation))
                {
                    fullUrl = fullUrl.replace("://rnpage?", "://rnpage_p?");
                }
            }
        }
        else
        {
            // On API level O exactly, rnpage, rnpage_p and gmrn pages all map to their _u
            // variants. Because rnpage is rewritten first, the rnpage_p check only matches URLs
            // that arrived as rnpage_p.
            if (fullUrl.contains("://rnpage?"))
            {
                fullUrl = fullUrl.replace("://rnpage?", "://rnpage_u?");
            }
            if (fullUrl.contains("://rnpage_p?"))
            {
                fullUrl = fullUrl.replace("://rnpage_p?", "://rnpage_u?");
            }
            if (fullUrl.contains("://gmrn?"))
            {
                fullUrl = fullUrl.replace("://gmrn?", "://gmrn_u?");
            }

        }

        // A plain substring test on the rewritten URL, so "window" anywhere, query values
        // included, selects the window path.
        if (fullUrl.contains("window"))
        {
            openWindow(activity, fullUrl, moduleParams, rctModule, rctModuleName, callback);
        }
        else
        {
            // The router path reports success as soon as open returns. inGameID is passed as its
            // own parameter because moduleParams are not forwarded here.
            Router.build(activity, fullUrl).withParam("inGameID", inGameId).open();
            if (callback != null)
            {
                callback.onSuccess("0");
            }
        }
        return true;
    }

    /**
     * Creates and shows the window on the UI thread; runOnUiThread runs at once when already
     * there. A null window from RnWindowFactory is reported as onFail "-1". Otherwise the callback
     * gets the window id after show.
     */
    public static void openWindow(final Activity activity, final String url, final Bundle options, final String rctModule, final String rctModuleName, final OpenCallback callback)
    {

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    RnLogger.info(TAG, "open window:" + url);
                    RnWindow bw = RnWindowFactory.create(activity, url, options, rctModule, rctModuleName);
                    if (bw != null)
                    {
                        bw.show();
                    }
                    if (callback != null)
                    {
                        if (bw != null)
                        {
                            callback.onSuccess(bw.getWindowId());
                        }
                        else
                        {
                            callback.onFail("-1");
                        }
                    }
                }
            });
        }
        else
        {
            if (callback != null)
            {
                callback.onFail("-1");
            }
            DevConfig.getInstance().reportError(new RnParamException("activity is null"), options);
        }
    }
}

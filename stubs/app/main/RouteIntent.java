// Stand-in for the game SDK's SmartRouter route: an ACTION_VIEW intent for a URL whose query values
// are String extras, opened on the activity of the app's own package that declares the URL.
package app.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class RouteIntent {
    private final Context context;
    private final Intent intent;

    RouteIntent(Context context, String url) {
        this.context = context;
        Uri uri = url == null ? null : Uri.parse(url);
        this.intent = new Intent(Intent.ACTION_VIEW, uri);
        if (uri != null) {
            putQuery(uri.getEncodedQuery());
        }
    }

    public RouteIntent withParam(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean open() {
        if (context == null || intent.getData() == null) {
            return false;
        }
        ComponentName target = findTarget();
        if (target == null) {
            return false;
        }
        intent.setComponent(target);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    // the activity of this app whose intent filter takes the URL
    private ComponentName findTarget() {
        Intent query = new Intent(Intent.ACTION_VIEW, intent.getData());
        query.setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        ActivityInfo info = null;
        List<ResolveInfo> found = pm.queryIntentActivities(query, 0);
        if (found != null && !found.isEmpty()) {
            info = found.get(0).activityInfo;
        } else {
            ResolveInfo resolved = pm.resolveActivity(query, 0);
            if (resolved != null) {
                info = resolved.activityInfo;
            }
        }
        return info == null ? null : new ComponentName(info.packageName, info.name);
    }

    // "a=1&b=x%3Dy" -> extras a="1", b="x=y": split on '&' and the first '=', values URL-decoded
    private void putQuery(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            intent.putExtra(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}

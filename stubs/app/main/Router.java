// Stand-in for the game SDK's SmartRouter entry point: turns a route URL into a RouteIntent that
// opens the activity the app's manifest declares for that URL.
package app.main;

import android.content.Context;

public final class Router {

    private Router() {
    }

    public static RouteIntent build(Context context, String url) {
        return new RouteIntent(context, url);
    }
}

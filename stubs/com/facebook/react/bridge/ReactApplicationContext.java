// Stand-in for React Native's ReactApplicationContext: a ReactContext over the application context.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /** As above, with a current activity from the start (a manager built with setCurrentActivity). */
    public ReactApplicationContext(Context context, Activity currentActivity) {
        this(context);
        setCurrentActivity(currentActivity);
    }
}

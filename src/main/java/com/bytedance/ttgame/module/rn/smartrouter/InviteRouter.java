/*
 * Opens the invite route by loading the class named by BaseSmartRouter's route data and calling
 * its open method with the route intent.
 */
package com.bytedance.ttgame.module.rn.smartrouter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import app.main.BaseSmartRouter;

@Keep
public class InviteRouter extends BaseSmartRouter {
    @Keep
    public interface IInvite {
        void open(Context context, Intent param);
    }
    public void openInvite(Context context) {
        String className = getRouteClassName();
        try {
            // The class needs a public no-argument constructor. If the instance does not implement
            // IInvite, nothing happens.
            Class<?> aClass = Class.forName(className);
            Object obj = aClass.newInstance();
            if (obj instanceof IInvite) {
                ((IInvite) obj).open(context, getRouteIntent().getIntent());
            }
        } catch (Exception e) {
            // Lookup, creation and any exception thrown by open are only printed, so the caller
            // never sees a failure.
            e.printStackTrace();
        }
    }
}

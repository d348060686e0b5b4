/*
 * Holds a single is_login flag, with the field name as stated.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

@Keep
public class RnLoginBean {
    public boolean is_login;
}

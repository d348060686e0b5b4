// Stand-in for the app log's TeaAgent: the device id the log server assigned. The stand-in has no
// log server, so it makes one random id, once per process, and keeps it.
package com.ss.android.common.applog;

import java.security.SecureRandom;

public final class TeaAgent {
    private static String serverDeviceId;

    private TeaAgent() {
    }

    public static synchronized String getServerDeviceId() {
        if (serverDeviceId == null) {
            // a positive 19-digit number, the shape of the log server's ids
            long id = 1_000_000_000_000_000_000L + (new SecureRandom().nextLong() >>> 1) % 8_000_000_000_000_000_000L;
            serverDeviceId = String.valueOf(id);
        }
        return serverDeviceId;
    }
}

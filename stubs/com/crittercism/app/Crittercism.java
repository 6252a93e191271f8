/*
 * Stand-in for the Crittercism crash-report SDK, which no registry serves. A crash-report
 * service is not rebuilt here: these calls record nothing and send nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

    public static void init(Context context, String appId, boolean optOutStatusSupport) {
    }

    public static void setUsername(String username) {
    }
}

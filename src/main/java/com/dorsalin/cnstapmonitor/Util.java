/*
 * Shows or hides the activity's loading view; hiding uses GONE, so the hidden view also gives up
 * its layout space.
 */
package com.dorsalin.cnstapmonitor;

import android.app.Activity;
import android.view.View;

public class Util {

    public static void startLoading(Activity activity) {
        activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public static void stopLoading(Activity activity) {
        activity.findViewById(R.id.loading).setVisibility(View.GONE);
    }
}

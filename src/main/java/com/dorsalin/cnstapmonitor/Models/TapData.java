/*
 * Stores the chosen tap time as an int in a private shared-preferences file. When nothing has been
 * saved yet, reads fall back to the first entry of the tap_timer_options array.
 */
package com.dorsalin.cnstapmonitor.Models;

import android.content.Context;

import com.dorsalin.cnstapmonitor.R;

public class TapData {

    private static final String TAP_TIME = "tap_time";

    public static int getTapTime(Context context) {
        return context.getSharedPreferences("tap_data", Context.MODE_PRIVATE).getInt(TAP_TIME,
                context.getResources().getIntArray(R.array.tap_timer_options)[0]);
    }

    public static void setTapTime(Context context, int tapTime) {
        // apply writes to disk in the background, but a following getTapTime already sees the new
        // value.
        context.getSharedPreferences("tap_data", Context.MODE_PRIVATE).edit().putInt(TAP_TIME, tapTime).apply();
    }
}

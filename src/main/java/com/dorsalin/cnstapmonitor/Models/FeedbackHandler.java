/*
 * Builds a compose-mail intent addressed to the support_email string resource; the mailto scheme
 * with ACTION_SENDTO limits the handlers to mail apps.
 */
package com.dorsalin.cnstapmonitor.Models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorsalin.cnstapmonitor.R;

public class FeedbackHandler {

    public static Intent getSupportIntent(Context context) {
        return new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.support_email)));
    }
}

/*
 * Launches RateActivity from any Context. NEW_TASK lets a non-Activity context start it, and
 * NO_ANIMATION suppresses the opening transition.
 */
package com.daldarel.rate;

import android.content.Context;
import android.content.Intent;

public class Rater {
    public static final String TAG = "Rate";

    public static void rate(Context context) {
        Intent intent = new Intent(context, RateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

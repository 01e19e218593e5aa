/*
 * Rebuilds a click URL so that its referrer parameter also carries the ad ID and source package,
 * and keeps the other parameters.
 */
package com.daldarel.util;

import android.net.Uri;

import java.util.Set;

public final class ClickUrlBuilder {

    public static String build(String url,int adId,String packageName) {
        Uri parse = Uri.parse(url);
        String referrer = parse.getQueryParameter("referrer") + "&ad_id=" + adId + "&from_package=" + packageName;
        Set<String> queryParameterNames = parse.getQueryParameterNames();

        Uri.Builder newBuilder = parse.buildUpon();
        newBuilder.clearQuery();


        for (String queryName : queryParameterNames) {
            // The referrer is only rewritten when present, since the loop re-adds existing names
            // only.
            if (queryName.equals("referrer")) {
                // appendQueryParameter encodes the added & and = characters, so ad_id and
                // from_package stay inside the referrer value.
                newBuilder.appendQueryParameter(queryName, referrer);
            } else {
                // Only the first value of a repeated name survives.
                newBuilder.appendQueryParameter(queryName, parse.getQueryParameter(queryName));
            }
        }

        return newBuilder.build().toString();
    }

}

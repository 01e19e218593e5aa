/*
 * Maps the four AdMob request error codes to readable text for load-failure logs. Any other code
 * gives null, which the callers' string concatenation logs as the word null.
 */
package com.daldarel.adhub.admob;

import com.google.android.gms.ads.AdRequest;

public class AdMobErrorMessages {
    public static String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:    return "AdMob des: Internal Error. Something happened internally; for instance, an invalid response was received from the ad server.";

            case AdRequest.ERROR_CODE_INVALID_REQUEST:    return "AdMob des: Invalid Request. The ad request was invalid; for instance, the ad unit ID was incorrect.";

            case AdRequest.ERROR_CODE_NETWORK_ERROR:    return "AdMob des: Network Error. The ad request was unsuccessful due to network connectivity.";

            case AdRequest.ERROR_CODE_NO_FILL:    return "AdMob des: No Fill. The ad request was successful, but no ad was returned due to lack of ad inventory.";

            default: return null;
        }
    }
}

/*
 * Callback that delivers a loaded AdViewAdapter or reports a load failure.
 */
package com.daldarel.adhub;

public interface AdViewAdapterListener {
    void onAdLoaded(AdViewAdapter v);

    void onLoadError();
}

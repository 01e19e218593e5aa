/*
 * Callback reporting whether an ad load succeeded or failed.
 */
package com.daldarel.adhub;

public interface AdLoadListener {
    void onLoaded();

    void onError();
}

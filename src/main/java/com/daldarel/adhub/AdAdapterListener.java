/*
 * Callbacks an ad adapter uses to report that it loaded, failed or closed.
 */
package com.daldarel.adhub;

public interface AdAdapterListener {
    void onLoaded(AdAdapter adAdapter);

    void onError();

    void onClose();
}

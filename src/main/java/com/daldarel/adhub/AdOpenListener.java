/*
 * Callback invoked when a shown ad is closed.
 */
package com.daldarel.adhub;

public interface AdOpenListener {
    void onClose();

}

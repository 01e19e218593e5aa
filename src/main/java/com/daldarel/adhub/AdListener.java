/*
 * Combines the load callbacks with the close callback in one listener.
 */
package com.daldarel.adhub;

public interface AdListener extends AdLoadListener,AdOpenListener {
}

/*
 * Contract for one ad: show it, release it, and query its loaded and invalidated state.
 */
package com.daldarel.adhub;

public interface AdAdapter {
    void show();

    void destroy();

    boolean isLoaded();

    boolean isInvalidated();
}

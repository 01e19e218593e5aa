/*
 * Contract for an ad source. show and showImmediately report their outcome as a boolean.
 */
package com.daldarel.adhub;

public interface AdFetcher {
    boolean isCDRight();
    boolean isLoaded();
    boolean show();
    boolean showImmediately();
    void destroy();
}

/*
 * Wraps a loaded ad view together with its close and destroy operations.
 */
package com.daldarel.adhub;

import android.view.View;

public interface AdViewAdapter {

     View getAdView();

     void close();

     void destroy();

}

/*
 * Network numbers that AdHub matches against the entries of the remote adOrder value.
 */
package com.daldarel.adhub;

public interface AdNetworkType {
    int ADMOB = 1;
    int FACEBOOK = 2;
    int DALDAREL = 3;
    int UNITY = 4;
}

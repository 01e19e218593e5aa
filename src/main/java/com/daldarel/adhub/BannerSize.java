/*
 * Two banner sizes, fixing heights of 50dp and 90dp.
 */
package com.daldarel.adhub;

public enum BannerSize {
    Small, Large
}

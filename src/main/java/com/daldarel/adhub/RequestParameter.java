/*
 * Mutable holder of the ad ids given to the central loader.
 */
package com.daldarel.adhub;

public class RequestParameter {
    public String adUnit;
    public String placementId;
    public String unityAdId;
}

// Stand-in for Unity Ads (com.unity3d.services.UnityServices): only the initialization error kinds.
package com.unity3d.services;

public final class UnityServices {
    private UnityServices() {
    }

    public enum UnityServicesError {
        INVALID_ARGUMENT, INIT_SANITY_CHECK_FAIL
    }
}

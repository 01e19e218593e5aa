// Stand-in for Unity Ads (com.unity3d.services.monetization.placementcontent.core.PlacementContent):
// a placement's content, with its type and state.
package com.unity3d.services.monetization.placementcontent.core;

import com.unity3d.services.monetization.UnityMonetization;

public class PlacementContent {
    protected final String placementId;
    private final String type;
    private final UnityMonetization.PlacementContentState state;

    protected PlacementContent(String placementId, String type, UnityMonetization.PlacementContentState state) {
        this.placementId = placementId;
        this.type = type;
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public UnityMonetization.PlacementContentState getState() {
        return state;
    }
}

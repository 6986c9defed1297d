/*
 * Stand-in for AnyThink's (TopOn) ATAdInfo: the filled ad's placement id, network firm id and eCPM.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final int networkFirmId;
    private final double ecpm;

    ATAdInfo(String placementId, int networkFirmId, double ecpm) {
        this.placementId = placementId;
        this.networkFirmId = networkFirmId;
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    /**
     * Here this is the AnyThink placement id the ad was loaded for. In the AnyThink SDK it is the
     * filling network's own placement id.
     */
    public String getNetworkPlacementId() {
        return placementId;
    }
}

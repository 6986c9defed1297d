/*
 * Not an SDK API: test and launcher control of the stand-in AnyThink (TopOn) ad network.
 * noFill: placement ids whose loads fail with an AdError; playFails: placement ids whose shows
 * fail; networkFirmId and ecpm: what each fill's ATAdInfo carries.
 */
package com.anythink.core.api;

import java.util.HashSet;
import java.util.Set;

public final class ATStandIn {
    public static final Set<String> noFill = new HashSet<>();
    public static final Set<String> playFails = new HashSet<>();
    public static int networkFirmId = 15;
    public static double ecpm = 12.5;

    public static void reset() {
        noFill.clear();
        playFails.clear();
        networkFirmId = 15;
        ecpm = 12.5;
    }
}

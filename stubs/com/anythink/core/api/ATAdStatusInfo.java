/*
 * Stand-in for AnyThink's (TopOn) ATAdStatusInfo, what checkAdStatus() returns: loading and the
 * top ad's ATAdInfo (null when none).
 */
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final boolean loading;
    private final ATAdInfo topAdInfo;

    ATAdStatusInfo(boolean loading, ATAdInfo topAdInfo) {
        this.loading = loading;
        this.topAdInfo = topAdInfo;
    }

    public boolean isLoading() {
        return loading;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}

/*
 * Stand-in for AnyThink's (TopOn) AdError: a code and a message; printStackTrace() gives both as text.
 */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String printStackTrace() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]";
    }
}

/*
 * Stand-in for the Egret engine's INativePlayer (the host engine is not shipped here): only the
 * callback type that an external interface registers.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}

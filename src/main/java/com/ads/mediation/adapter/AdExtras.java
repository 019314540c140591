/*
 * Holds two boolean flags, test mode and debug mode, which start false and are passed to the
 * mediation SDK as extras through NetworkExtras; plain getters and setters read and write them.
 */
package com.ads.mediation.adapter;

import com.google.ads.mediation.NetworkExtras;

/**
 * This class contains network-specific extras for this adapter.
 */
public final class AdExtras implements NetworkExtras {

    private boolean testMode = false;
    private boolean debugMode = false;

    public boolean getTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}

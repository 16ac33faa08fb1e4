/*
 * Stand-in for the Gimbal SDK's UserContextProperties, not the real library: the stand-in core
 * always runs as a client, never in server mode.
 */
package com.qsl.faar.service.util;

public class UserContextProperties {
    public boolean isServerMode() {
        return false;
    }
}

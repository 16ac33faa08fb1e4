/*
 * Stand-in for the Gimbal SDK's processor factory, not the real library: holds the core that
 * GimbalService published.
 */
package com.dorrizo.usercontext.privateapi;

import com.qsl.faar.service.m;

public class BackwardsCompatibleProcessorFactoryHidingPlace {
    private static m sCore;

    public static void set(m core) {
        sCore = core;
    }
}

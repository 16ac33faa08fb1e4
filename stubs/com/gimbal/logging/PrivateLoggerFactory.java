/*
 * Stand-in for the Gimbal SDK's private logger factory, not the real library.
 */
package com.gimbal.logging;

public class PrivateLoggerFactory {
    public static PrivateLogger getLogger(Class<?> cls) {
        return new PrivateLogger(cls.getSimpleName());
    }
}

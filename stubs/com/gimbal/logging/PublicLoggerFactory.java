/*
 * Stand-in for the Gimbal SDK's public logger factory, not the real library.
 */
package com.gimbal.logging;

public class PublicLoggerFactory {
    public static PublicLogger getLogger(Class<?> cls) {
        return new PublicLogger(cls.getSimpleName());
    }
}

/*
 * Stand-in for the Gimbal SDK's ContextCoreStatus, not the real library.
 */
package com.dorrizo.usercontext;

public class ContextCoreStatus {
    private final int mStatusCode;
    private final String mStatusMessage;

    public ContextCoreStatus(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}

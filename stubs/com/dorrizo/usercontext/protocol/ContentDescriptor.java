/*
 * Stand-in for the Gimbal SDK's ContentDescriptor, not the real library: one content message.
 */
package com.dorrizo.usercontext.protocol;

public class ContentDescriptor {
    private final String mTitle;
    private final String mContentDescription;
    private final String mContentUrl;

    public ContentDescriptor(String title, String contentDescription, String contentUrl) {
        mTitle = title;
        mContentDescription = contentDescription;
        mContentUrl = contentUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public String getContentUrl() {
        return mContentUrl;
    }
}

/*
 * Stand-in for the Gimbal SDK's ContentDescriptorHistory, not the real library: a content message
 * the device received earlier.
 */
package com.dorrizo.usercontext.protocol;

public class ContentDescriptorHistory extends ContentDescriptor {
    public ContentDescriptorHistory(String title, String contentDescription, String contentUrl) {
        super(title, contentDescription, contentUrl);
    }
}

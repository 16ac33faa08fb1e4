/*
 * Stand-in for the Gimbal SDK's ContentEvent, not the real library: content messages received
 * at one time.
 */
package com.dorrizo.usercontext.protocol;

import java.util.List;

public class ContentEvent {
    private final long mTime;
    private final List<ContentDescriptor> mContent;

    public ContentEvent(long time, List<ContentDescriptor> content) {
        mTime = time;
        mContent = content;
    }

    public List<ContentDescriptor> getContent() {
        return mContent;
    }

    public long getTime() {
        return mTime;
    }
}

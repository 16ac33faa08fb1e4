/*
 * Stand-in for the Gimbal SDK's ContentListener, not the real library.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.ContentEvent;

public interface ContentListener {
    void contentEvent(ContentEvent contentEvent);
}

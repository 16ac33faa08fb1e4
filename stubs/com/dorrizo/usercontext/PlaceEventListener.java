/*
 * Stand-in for the Gimbal SDK's PlaceEventListener, not the real library.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.PlaceEvent;

public interface PlaceEventListener {
    void placeEvent(PlaceEvent placeEvent);
}

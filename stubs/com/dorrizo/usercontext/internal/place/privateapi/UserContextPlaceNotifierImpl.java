/* Stand-in for a Gimbal SDK core part, not the real library. */
package com.dorrizo.usercontext.internal.place.privateapi;

public class UserContextPlaceNotifierImpl {
}

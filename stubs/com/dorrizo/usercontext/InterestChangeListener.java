/*
 * Stand-in for the Gimbal SDK's InterestChangeListener, not the real library.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.profile.Profile;

public interface InterestChangeListener {
    void interestChanged(Profile profile);
}

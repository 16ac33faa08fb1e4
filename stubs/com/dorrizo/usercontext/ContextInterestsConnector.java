/*
 * Stand-in for the Gimbal SDK's interests connector, not the real library: answers from the
 * profile the core connector keeps for the opted-in user.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.profile.Profile;

public class ContextInterestsConnector {
    private final ContextCoreConnector mCore;

    ContextInterestsConnector(ContextCoreConnector core) {
        mCore = core;
    }

    public boolean isPermissionEnabled() {
        return mCore.isPermissionEnabled();
    }

    public void requestProfile(Callback<Profile> callback) {
        if (mCore.answer(callback)) {
            callback.success(mCore.mProfile);
        }
    }

    public void addInterestChangeListener(InterestChangeListener listener) {
        mCore.mInterestListeners.add(listener);
    }

    public void removeInterestChangeListener(InterestChangeListener listener) {
        mCore.mInterestListeners.remove(listener);
    }
}

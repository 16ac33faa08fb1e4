/*
 * Stand-in for the Gimbal SDK's core connector, not the real library: keeps the user's
 * permission, interest profile, content listeners and content history in memory, and binds the
 * SDK's GimbalService while enabled. reportContent is the host's side: a content message reaches
 * the device, as the SDK's push would bring it.
 */
package com.dorrizo.usercontext;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.dorrizo.usercontext.protocol.profile.Profile;
import com.dorrizo.usercontext.service.GimbalService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContextCoreConnector implements ServiceConnection {
    public static final int ERROR_NOT_ENABLED = 403;
    public static final int ERROR_NOT_FOUND = 404;

    private final Context mContext;
    private boolean mEnabled;
    private String mStatusMessage = "Not enabled";
    Profile mProfile;
    final Set<InterestChangeListener> mInterestListeners = new LinkedHashSet<>();
    private final Set<ContentListener> mContentListeners = new LinkedHashSet<>();
    private final List<ContentDescriptorHistory> mHistory = new ArrayList<>();

    ContextCoreConnector(Context context) {
        mContext = context;
    }

    /** Opts the user in: binds the SDK's service, which keeps its core alive, and starts a profile. */
    public void enable(Activity activity, Callback<Void> callback) {
        if (!mEnabled) {
            mContext.bindService(new Intent(mContext, GimbalService.class), this, Context.BIND_AUTO_CREATE);
            mProfile = new Profile();
            setEnabled(true, "Enabled");
            for (InterestChangeListener listener : new ArrayList<>(mInterestListeners)) {
                listener.interestChanged(mProfile);
            }
        }
        callback.success(null);
    }

    /** Opts the user out: drops the profile, the history and the places; unbinds the service. */
    public void deleteAllUserData(Callback<Void> callback) {
        if (mEnabled) {
            mContext.unbindService(this);
        }
        mProfile = null;
        mHistory.clear();
        setEnabled(false, "User data deleted");
        callback.success(null);
    }

    private void setEnabled(boolean enabled, String statusMessage) {
        mEnabled = enabled;
        mStatusMessage = statusMessage;
        ContextPlaceConnectorFactory.get(mContext).onPermissionChanged(enabled);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public boolean isPermissionEnabled() {
        return mEnabled;
    }

    /** The stand-in shows no permissions screen: it answers with the current permission. */
    public void showUpdatePermissionsUI(Activity activity, Callback<Void> callback) {
        if (answer(callback)) {
            callback.success(null);
        }
    }

    /** The stand-in shows no UI, so it keeps no activity. */
    public void setCurrentActivity(Activity activity) {
    }

    public ContextCoreStatus getStatus() {
        return new ContextCoreStatus(mEnabled ? 1 : 0, mStatusMessage);
    }

    public void requestContentHistory(Callback<List<ContentDescriptorHistory>> callback) {
        if (answer(callback)) {
            callback.success(new ArrayList<>(mHistory));
        }
    }

    /** False, after telling the callback, when the user is not opted in. */
    boolean answer(Callback<?> callback) {
        if (!mEnabled) {
            callback.failure(ERROR_NOT_ENABLED, mStatusMessage);
        }
        return mEnabled;
    }

    public void addContentListener(ContentListener listener) {
        mContentListeners.add(listener);
    }

    public void removeContentListener(ContentListener listener) {
        mContentListeners.remove(listener);
    }

    /**
     * Host side: a content message reached the device. While the user is opted in it joins the
     * history and goes to every content listener; otherwise it is dropped (false).
     */
    public static boolean reportContent(Context context, String title, String description, String url) {
        ContextCoreConnector core = ContextCoreConnectorFactory.get(context);
        if (core.mEnabled) {
            core.mHistory.add(new ContentDescriptorHistory(title, description, url));
            ContentEvent event = new ContentEvent(System.currentTimeMillis(),
                    Collections.singletonList(new ContentDescriptor(title, description, url)));
            for (ContentListener listener : new ArrayList<>(core.mContentListeners)) {
                listener.contentEvent(event);
            }
        }
        return core.mEnabled;
    }
}

/*
 * Stand-in for the Gimbal SDK's place connector, not the real library: keeps the user's places
 * (ids and geofence circles), the places the device is in, the points it was at and the listeners
 * in memory. reportLocation is the host's side: the device's position, from which the AT and
 * LEFT place events are raised.
 */
package com.dorrizo.usercontext;

import android.content.Context;

import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContextPlaceConnector {
    /** Points the device was at count once within this many metres. */
    private static final int POINT_RADIUS = 100;

    private final ContextCoreConnector mCore;
    private final List<Place> mPlaces = new ArrayList<>();
    private final Set<Long> mInside = new HashSet<>();
    private final List<PrivatePointOfInterest> mPoints = new ArrayList<>();
    private final Set<PlaceEventListener> mPlaceListeners = new LinkedHashSet<>();
    private final Set<ConnectorPermissionChangeListener> mPermListeners = new LinkedHashSet<>();
    private boolean mMonitoring = true;
    private long mNextPlaceId = 1;

    ContextPlaceConnector(Context context) {
        mCore = ContextCoreConnectorFactory.get(context);
    }

    public boolean isPermissionEnabled() {
        return mCore.isPermissionEnabled();
    }

    public boolean isMonitoringPlaces() {
        return mMonitoring && isPermissionEnabled();
    }

    public void allPlaces(Callback<List<Place>> callback) {
        if (mCore.answer(callback)) {
            callback.success(new ArrayList<>(mPlaces));
        }
    }

    public void createPlace(Place place, Callback<Place> callback) {
        if (mCore.answer(callback)) {
            place.setId(mNextPlaceId++);
            mPlaces.add(place);
            callback.success(place);
        }
    }

    public void updatePlace(Place place, Callback<Place> callback) {
        int index = indexOf(place.getId(), callback);
        if (index >= 0) {
            mPlaces.set(index, place);
            callback.success(place);
        }
    }

    public void deletePlace(long placeId, Callback<Void> callback) {
        int index = indexOf(placeId, callback);
        if (index >= 0) {
            mInside.remove(mPlaces.remove(index).getId());
            callback.success(null);
        }
    }

    public void allPrivatePointsOfInterest(Callback<List<PrivatePointOfInterest>> callback) {
        if (mCore.answer(callback)) {
            callback.success(new ArrayList<>(mPoints));
        }
    }

    public void addPlaceEventListener(PlaceEventListener listener) {
        mPlaceListeners.add(listener);
    }

    public void removePlaceEventListener(PlaceEventListener listener) {
        mPlaceListeners.remove(listener);
    }

    public void addConnectorPermissionChangeListener(ConnectorPermissionChangeListener listener) {
        mPermListeners.add(listener);
    }

    public void removeConnectorPermissionChangeListener(ConnectorPermissionChangeListener listener) {
        mPermListeners.remove(listener);
    }

    public void monitorPlacesWhenAllowed() {
        mMonitoring = true;
    }

    public void dontMonitorPlacesWhenAllowed() {
        mMonitoring = false;
    }

    public void dontMonitorPlacesInBackground() {
        mMonitoring = false;
    }

    /** From the core connector: an opt-out drops the user's places and points. */
    void onPermissionChanged(boolean enabled) {
        if (!enabled) {
            mPlaces.clear();
            mInside.clear();
            mPoints.clear();
        }
        for (ConnectorPermissionChangeListener listener : new ArrayList<>(mPermListeners)) {
            listener.permissionChanged(enabled);
        }
    }

    /**
     * Host side: the device is at this position. While places are monitored, each place whose
     * circle the device enters raises an AT event, each it leaves a LEFT event.
     * @return the number of place events raised.
     */
    public static int reportLocation(Context context, double latitude, double longitude) {
        ContextPlaceConnector connector = ContextPlaceConnectorFactory.get(context);
        List<PlaceEvent> events = new ArrayList<>();
        if (connector.isMonitoringPlaces()) {
            if (connector.pointAt(latitude, longitude) == null) {
                connector.mPoints.add(new PrivatePointOfInterest(new GeoFenceCircle(latitude, longitude, POINT_RADIUS)));
            }
            for (Place place : connector.mPlaces) {
                boolean inside = place.getGeoFence() != null && place.getGeoFence().contains(latitude, longitude);
                if (inside ? connector.mInside.add(place.getId()) : connector.mInside.remove(place.getId())) {
                    events.add(new PlaceEvent(System.currentTimeMillis(), place, inside ? PlaceEvent.AT : PlaceEvent.LEFT));
                }
            }
        }
        for (PlaceEvent event : events) {
            for (PlaceEventListener listener : new ArrayList<>(connector.mPlaceListeners)) {
                listener.placeEvent(event);
            }
        }
        return events.size();
    }

    private PrivatePointOfInterest pointAt(double latitude, double longitude) {
        for (PrivatePointOfInterest point : mPoints) {
            if (point.getGeoFence().contains(latitude, longitude)) {
                return point;
            }
        }
        return null;
    }

    /** The index of the place, or -1 after telling the callback why there is none. */
    private int indexOf(long placeId, Callback<?> callback) {
        if (mCore.answer(callback)) {
            for (int i = 0; i < mPlaces.size(); i++) {
                if (mPlaces.get(i).getId() == placeId) {
                    return i;
                }
            }
            callback.failure(ContextCoreConnector.ERROR_NOT_FOUND, "Place not found");
        }
        return -1;
    }
}

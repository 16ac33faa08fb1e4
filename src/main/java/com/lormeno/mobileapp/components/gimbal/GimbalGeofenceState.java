/*
 * Captures two flags from a ContextPlaceConnector: whether place permission is enabled and whether
 * places are being monitored. The constructor takes the first snapshot, and the fields change only
 * when updateGimbalGeofenceState is called again.
 */
package com.lormeno.mobileapp.components.gimbal;

import com.dorrizo.usercontext.ContextPlaceConnector;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Whether the place connector may and does monitor the user's places.
 */
public class GimbalGeofenceState
{
    public boolean mPermissionEnabled;
    public boolean mMonitoringPlaces;

    public GimbalGeofenceState(ContextPlaceConnector placeConnector)
    {
        updateGimbalGeofenceState(placeConnector);
    }

    /**
     * Both fields are read back to back from the same connector, so a caller sees one consistent
     * pair.
     */
    public void updateGimbalGeofenceState(ContextPlaceConnector placeConnector)
    {
        mPermissionEnabled = placeConnector.isPermissionEnabled();
        mMonitoringPlaces = placeConnector.isMonitoringPlaces();
    }

    public void debugLog()
    {
        DebugLog.d("permissionEnabled=" + mPermissionEnabled, "monitoringPlaces=" + mMonitoringPlaces);
    }
}

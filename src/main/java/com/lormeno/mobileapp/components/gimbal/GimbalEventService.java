/*
 * Runs as a sticky started service that registers itself, through GimbalEngine's static helpers,
 * as the place, permission and content listener, without asking for when-allowed place monitoring.
 * A content event becomes a notification built from its first content item, while place events are
 * only logged. Either kind of event is also kept in a static slot for later pickup, but only while
 * sStartAppWhenNotRunning is true.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.ContextCoreConnector;
import com.dorrizo.usercontext.ContextCoreConnectorFactory;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.lormeno.mobileapp.components.SmartNotification;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

public class GimbalEventService extends Service implements ConnectorPermissionChangeListener,ContentListener,PlaceEventListener {

    public static final int BACKGD_EVENT_ID_UNKNOWN=0;
    public static final int BACKGD_EVENT_ID_PLACE=1;
    public static final int BACKGD_EVENT_ID_PUSH=2;
    public static final String KEY_BACKGD_EVENT_TYPE="gimbal_backgd_event_type";

    private ContextCoreConnector mCoreConnector;
    /**
     * Never assigned in this class, so both stay null and the static helper fetches a place
     * connector and builds a geofence state on each start command.
     */
    private ContextPlaceConnector mPlaceConnector;
    private GimbalGeofenceState mGeofenceState;

    private static boolean sStartAppWhenNotRunning=false;

    private static Object sBackgdEventObj=null;
    /**
     * Returns the last stored ContentEvent or PlaceEvent, so callers must check its type. The
     * reset method clears it; until then the same object is returned on every call.
     */
    public static Object getsBackgdEventObject(){return sBackgdEventObj;}
    public static void resetsBackgdEventObject(){sBackgdEventObj=null;}

    @Override
    public void onCreate() {
        DebugLog.d();

        super.onCreate();

        //get the connector
        mCoreConnector = ContextCoreConnectorFactory.get(this);

        DebugLog.d("sStartAppWhenNotRunning="+sStartAppWhenNotRunning,"coreConnector enabled="+mCoreConnector.isPermissionEnabled());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DebugLog.d("coreConnector enabled="+mCoreConnector.isPermissionEnabled());
        DebugLog.d("sStartAppWhenNotRunning="+sStartAppWhenNotRunning);

        // Passing false leaves when-allowed place monitoring unchanged; this service only adds
        // listeners.
        GimbalEngine.startListenPlaceEvents(this, mPlaceConnector, this
                , this, mGeofenceState,false);
        GimbalEngine.startListenContentEvents(this, mCoreConnector, this);

        // START_STICKY asks the system to recreate the service after it is killed. Recreation
        // calls onStartCommand again, which registers the listeners again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; this service is reached only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        DebugLog.d();

        super.onDestroy();
    }

    @Override
    public void permissionChanged(Boolean enabled) {
        DebugLog.d("enabled="+enabled);
    }

    @Override
    public void contentEvent(ContentEvent contentEvent) {
        DebugLog.d();

        List<ContentDescriptor> contList=contentEvent.getContent();

        // Only the first descriptor supplies the title, description and URL, and the URL is passed
        // on for a deep link. An empty list produces no notification.
        if(contList.size()>0){
            final long time=contentEvent.getTime();

            final String title=contList.get(0).getTitle();
            final String msg=contList.get(0).getContentDescription();
            final String url=contList.get(0).getContentUrl();

            DebugLog.d("Service-Content event: title="+title,"msg="+msg, "url="+url);
            DebugLog.d("sStartAppWhenNotRunning="+sStartAppWhenNotRunning);

            SmartNotification notif=SmartNotification.getInstance();

            notif.processNotificationWithDeepLink(this, title, msg, url);
        }


        // The event is stored whether or not a notification was shown.
        if(sStartAppWhenNotRunning)
            sBackgdEventObj=contentEvent;
    }

    @Override
    public void placeEvent(PlaceEvent placeEvent) {

        String log="Service-Place event: "+placeEvent.getEventType()+" "+placeEvent.getName();
        DebugLog.d(log);
        DebugLog.d("sStartAppWhenNotRunning="+sStartAppWhenNotRunning);

        if(sStartAppWhenNotRunning)
            sBackgdEventObj=placeEvent;
    }

}//class

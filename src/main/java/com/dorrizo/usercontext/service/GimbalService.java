/*
 * Hosts a bound Android service that builds one backend object when it is created and hands it to
 * clients. onCreate gets that object from c_2.a and publishes it through
 * BackwardsCompatibleProcessorFactoryHidingPlace for code that does not bind. It runs extra setup
 * in server mode. LocalBinder then answers every interface call by delegating to that same object.
 * The field service is the shared state: onBind returns the binder and onDestroy calls a() on it
 * only when it is set, so a failed creation leaves clients without a binder and skips the teardown
 * call.
 */
package com.dorrizo.usercontext.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gimbal.logging.PrivateLogger;
import com.gimbal.logging.PrivateLoggerFactory;
import com.gimbal.logging.PublicLogger;
import com.gimbal.logging.PublicLoggerFactory;
import com.qsl.faar.service.a.g;
import com.qsl.faar.service.b.d;
import com.qsl.faar.service.b_2;
import com.qsl.faar.service.c_2;
import com.qsl.faar.service.location.p;
import com.qsl.faar.service.location.privateapi.GeofenceProcessor;
import com.qsl.faar.service.m;
import com.qsl.faar.service.profile.f;
import com.qsl.faar.service.profile.privateapi.InterestsProcessor;
import com.qsl.faar.service.user.e;
import com.qsl.faar.service.util.UserContextProperties;
import com.qsl.faar.service.util.l;
import com.dorrizo.usercontext.internal.core.content.privateapi.UserContextContentEventNotifierImpl;
import com.dorrizo.usercontext.internal.core.k;
import com.dorrizo.usercontext.internal.interest.privateapi.UserContextInterestChangeNotifierImpl;
import com.dorrizo.usercontext.internal.place.privateapi.UserContextPlaceEventNotifierImpl;
import com.dorrizo.usercontext.internal.place.privateapi.UserContextPlaceNotifierImpl;
import com.dorrizo.usercontext.privateapi.BackwardsCompatibleProcessorFactoryHidingPlace;
import com.dorrizo.usercontext.privateapi.EventLogProcessor;
import com.dorrizo.usercontext.privateapi.util.CorePermissionProcessor;

/**
 * Hosts the Gimbal service.
 * 
 */
public class GimbalService extends Service {

    /**
     * Created once with the service instance, so every successful bind receives this same binder
     * object.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Null until onCreate completes the assignment; stays null after a failed creation, which
     * onBind and onDestroy both test.
     */
    private c_2 service;

    /**
     * Used for the lifecycle debug traces in onCreate and onDestroy.
     */
    private static final PrivateLogger privateLogger = PrivateLoggerFactory.getLogger(GimbalService.class);

    /**
     * Used only for the creation-failure error, which is logged together with the exception.
     */
    private static final PublicLogger publicLogger = PublicLoggerFactory.getLogger(GimbalService.class);

    /**
     * Local binder exposing the Gimbal service through its interface
     * 
     */
    public final class LocalBinder extends Binder implements m {
        // Every method below forwards to service, so the binder is usable only once onCreate has
        // assigned that field.

        @Override
        public final e c() {
            return service.c();
        }

        @Override
        public final g b() {
            return service.b();
        }

        @Override
        public final com.qsl.faar.service.a.a.b e() {
            return service.e();
        }

        @Override
        public final UserContextProperties d() {
            return service.d();
        }

        @Override
        public final p f() {
            return service.f();
        }

        @Override
        public final f g() {
            return service.g();
        }

        @Override
        public final d h() {
            return service.h();
        }

        @Override
        public final com.qsl.faar.service.b.a.a.c i() {
            return service.i();
        }

        @Override
        public final com.qsl.faar.service.content.d j() {
            return service.j();
        }

        @Override
        public final InterestsProcessor n() {
            return service.n();
        }

        @Override
        public final GeofenceProcessor k() {
            return service.k();
        }

        @Override
        public final com.qsl.faar.service.user.a.c l() {
            return service.l();
        }

        @Override
        public final EventLogProcessor m() {
            return service.m();
        }

        @Override
        public final com.qlabs.e.a o() {
            return service.o();
        }

        @Override
        public final k p() {
            return service.p();
        }

        @Override
        public final UserContextPlaceEventNotifierImpl getPlaceEventNotifier() {
            return service.getPlaceEventNotifier();
        }

        @Override
        public final UserContextPlaceNotifierImpl getPlaceNotifier() {
            return service.getPlaceNotifier();
        }

        @Override
        public final CorePermissionProcessor q() {
            return service.q();
        }

        @Override
        public final com.qsl.faar.plugin.b r() {
            return service.r();
        }

        @Override
        public final com.qsl.faar.service.location.d.a s() {
            return service.s();
        }

        @Override
        public final UserContextInterestChangeNotifierImpl t() {
            return service.t();
        }

        @Override
        public final com.qsl.faar.service.g.b u() {
            return service.u();
        }

        @Override
        public final com.qsl.faar.service.d.c v() {
            return service.v();
        }

        @Override
        public final UserContextContentEventNotifierImpl getBackwardCompatiblePermissionChangeNotifier() {
            return service.getBackwardCompatiblePermissionChangeNotifier();
        }

        @Override
        public final com.dorrizo.usercontext.internal.place.b x() {
            return service.x();
        }

        @Override
        public final com.qsl.faar.service.e.c y() {
            return service.y();
        }

        @Override
        public final com.qsl.faar.service.e.d z() {
            return service.z();
        }

        @Override
        public final com.qsl.faar.service.b.a.a.d A() {
            return service.A();
        }

        @Override
        public final b_2 B() {
            return service.B();
        }

        @Override
        public final l C() {
            return service.C();
        }

    }

    /**
     * Handles a start request of the Gimbal service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the base Service start behaviour and its return value; a start request adds no
        // work beyond what onCreate already did.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onCreate() {
        // Routes the framework lifecycle call into the overload, which holds the setup and its
        // error handling.
        onCreate(this);
    }

    /**
     * OnCreate of Gimbal service
     */
    public void onCreate(Context context) {
        // Exceptions during setup are logged and not rethrown; the service then stops itself, and
        // binds get no binder while service was never assigned.
        try {
            privateLogger.debug("onCreate");
            // The base onCreate runs inside the try, so a failure there also ends in the
            // log-and-stop path.
            super.onCreate();
            // Everything below depends on this assignment; if c_2.a throws, service stays null and
            // the publish and server-mode steps are skipped.
            service = c_2.a(this);
            // Published only after the assignment succeeds, so the static holder never receives a
            // null reference from this path.
            BackwardsCompatibleProcessorFactoryHidingPlace.set(service);
            // The server-mode flag is read from the properties returned by d(); only when it is
            // set does the extra setup run with this service as argument.
            if (service.d().isServerMode()) {
                com.dorrizo.usercontext.internal.core.a.a(this);
            }
        } catch (Exception e) {
            publicLogger.error("FAILED to onCreate()", e);
            // Asks the system to stop this service once the failure has been logged.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        privateLogger.debug("onDestroy");
        // Guarded because onCreate may have failed before service was assigned.
        if (service != null)
            service.a();
        // The base onDestroy is called only after the teardown call on the backend.
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null result means binding clients receive no binder at all, rather than a binder whose
        // delegating methods would reach a null service.
        return (service != null) ? binder : null;
    }

}

/*
 * Stand-in for the Gimbal SDK's core service interface, not the real library: what GimbalService's
 * binder hands to the SDK's connectors.
 */
package com.qsl.faar.service;

public interface m {
    com.qsl.faar.service.user.e c();
    com.qsl.faar.service.a.g b();
    com.qsl.faar.service.a.a.b e();
    com.qsl.faar.service.util.UserContextProperties d();
    com.qsl.faar.service.location.p f();
    com.qsl.faar.service.profile.f g();
    com.qsl.faar.service.b.d h();
    com.qsl.faar.service.b.a.a.c i();
    com.qsl.faar.service.content.d j();
    com.qsl.faar.service.profile.privateapi.InterestsProcessor n();
    com.qsl.faar.service.location.privateapi.GeofenceProcessor k();
    com.qsl.faar.service.user.a.c l();
    com.dorrizo.usercontext.privateapi.EventLogProcessor m();
    com.qlabs.e.a o();
    com.dorrizo.usercontext.internal.core.k p();
    com.dorrizo.usercontext.internal.place.privateapi.UserContextPlaceEventNotifierImpl getPlaceEventNotifier();
    com.dorrizo.usercontext.internal.place.privateapi.UserContextPlaceNotifierImpl getPlaceNotifier();
    com.dorrizo.usercontext.privateapi.util.CorePermissionProcessor q();
    com.qsl.faar.plugin.b r();
    com.qsl.faar.service.location.d.a s();
    com.dorrizo.usercontext.internal.interest.privateapi.UserContextInterestChangeNotifierImpl t();
    com.qsl.faar.service.g.b u();
    com.qsl.faar.service.d.c v();
    com.dorrizo.usercontext.internal.core.content.privateapi.UserContextContentEventNotifierImpl getBackwardCompatiblePermissionChangeNotifier();
    com.dorrizo.usercontext.internal.place.b x();
    com.qsl.faar.service.e.c y();
    com.qsl.faar.service.e.d z();
    com.qsl.faar.service.b.a.a.d A();
    com.qsl.faar.service.b_2 B();
    com.qsl.faar.service.util.l C();
}

package com.lormeno.mobileapp.components.gimbal.background;

/**
 * A Gimbal event received while the app was not running.
 */
public class GimbalBackgdEvent
{
}

package com.lormeno.mobileapp.global;

/**
 * Screen area that module views are laid out in, in pixels. Config sizes are fractions of it.
 */
public class AppConstants {
    public static int USABLE_WIDTH = 720;
    public static int USABLE_HEIGHT = 1280;
}

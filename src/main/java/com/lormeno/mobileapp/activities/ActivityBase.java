package com.lormeno.mobileapp.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities.
 */
public class ActivityBase extends FragmentActivity {
}

/*
 * Shows a settings screen with one switch for the Gimbal services preference held in GimbalPrefs.
 * The switch can change from two sides. A user toggle saves the preference and enables or disables
 * the host activity's GimbalManager. An outside call to setGimbalServicesState saves first and
 * then moves the switch, so the change listener sees no difference and returns. The static sSelf
 * lets that outside call reach the screen only while its view exists.
 */
package com.lormeno.mobileapp.modules.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalPrefs;

/**
 * Settings screen with the Gimbal services switch; turning it on or off enables or disables
 * Gimbal.
 */
public class GimbalSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener
{
    /** The settings screen while it shows. */
    private static GimbalSettingsFragment sSelf;

    /**
     * Set in onCreateView; it is valid only while sSelf points at this fragment.
     */
    private Switch mServicesSwitch;

    /**
     * Keep the Gimbal services state, and show it on the switch when the settings screen shows.
     */
    public static void setGimbalServicesState(Context context, boolean enabled)
    {
        // The preference is saved before the switch moves, so onCheckedChanged finds them equal
        // and does not enable or disable Gimbal a second time.
        GimbalPrefs.setGimbalServicesEnabled(context, enabled);
        if (sSelf != null)
            sSelf.mServicesSwitch.setChecked(enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_gimbal_settings, container, false);
        mServicesSwitch = (Switch) view.findViewById(R.id.gimbal_services_switch);
        mServicesSwitch.setChecked(GimbalPrefs.isGimbalServicesEnabled(getActivity()));
        mServicesSwitch.setOnCheckedChangeListener(this);
        // Published only after the switch and its listener exist, so setGimbalServicesState never
        // reaches a half-built screen.
        sSelf = this;
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Cleared only when it still points here, because a newer screen may already have replaced
        // it.
        if (sSelf == this)
            sSelf = null;
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Equal values mean the preference already holds this state, so Gimbal is left as it is.
        if (isChecked == GimbalPrefs.isGimbalServicesEnabled(getActivity()))
            return; // set by setGimbalServicesState
        GimbalPrefs.setGimbalServicesEnabled(getActivity(), isChecked);
        // The fragment must be hosted by a SmartModuleActivity, or this cast fails.
        GimbalManager gimbalMgr = ((SmartModuleActivity) getActivity()).mGimbalMgr;
        // Without a manager the new preference is still saved, but Gimbal is neither enabled nor
        // disabled.
        if (gimbalMgr == null)
            return;
        if (isChecked)
            gimbalMgr.enableGimbal();
        else
            gimbalMgr.disableGimbal();
    }
}

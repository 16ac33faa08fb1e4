package com.lormeno.mobileapp.ui.components;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;

public interface ComponentInterface
{
    /**
     * @return the top of the component as its view config places it.
     */
    double getThemePositionY();

    /**
     * @return the config the component was built from, null when none was given.
     */
    ConfigJsonBaseData getConfigData();
}

package com.lormeno.mobileapp.modules;

import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

/**
 * Steps of a ModuleLoader run, in the order they are called.
 */
public interface OnModuleLoaderStateChange {

    void onModuleLoaderStart();

    void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData);

    void onModuleContentTableReady();

    void onModuleLoaderComplete(Fragment moduleContainer);

    void onModuleLoaderError(String errorMsg);
}

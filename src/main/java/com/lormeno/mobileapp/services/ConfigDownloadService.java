package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.components.httpRequest.DownloadConfigRequest;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ConfigDownloadService extends SmartIntentServiceBase {
    /*
    Service request names
     */
    public static final String DOWNLOAD_MODULE_CONFIG_JSON                = "download_module_config_json";
    public static final String DOWNLOAD_FLYOUT_MENU_CONFIG                = "download_flyout_menu_config";
    public static final String DOWNLOAD_INSTRUCTION_MODULE_CONFIG         = "download_instruction_module_config";

    @Override
    protected void doIntentServiceJob(Intent intent) {
        // Extra keys must match those written by the starters below: extra1 holds the url and
        // extra2 holds the mboId.
        String configUrl = intent.getStringExtra("service_extra1");
        String mboId = intent.getStringExtra("service_extra2");

        // The starters write the request name under "service_request".
        if (DOWNLOAD_MODULE_CONFIG_JSON.equals(mServiceRequest)) {
        	DebugLog.d("configUrl="+configUrl);
            // nothing to download without a config url
            if (AppUtility.isValidString(configUrl) == false) {
                return;
            }

            DownloadConfigRequest moduleConfigRequest = new DownloadConfigRequest(this, configUrl, mboId);
            String configJsonStr = moduleConfigRequest.makeRequest();

            if (AppUtility.isValidString(configJsonStr)) {
                // Module config broadcasts pass true, while flyout and instruction broadcasts pass
                // false. Empty or failed responses send no broadcast at all.
                sendLocalBroadcast(mServiceRequest, configJsonStr, mboId, true);
            } 		
            
        } else if (DOWNLOAD_FLYOUT_MENU_CONFIG.equals(mServiceRequest) ||
        		DOWNLOAD_INSTRUCTION_MODULE_CONFIG.equals(mServiceRequest)){
        	
        	if(AppUtility.isValidString(configUrl)){
        		DownloadConfigRequest configRequest = new DownloadConfigRequest(this, configUrl, mboId);
                String configJsonStr = configRequest.makeRequest();
    			
    			if (AppUtility.isValidString(configJsonStr)) {
    				sendLocalBroadcast(mServiceRequest, configJsonStr, mboId, false);
    			}        		
        	}
			
        }

    }
    /**
     * Starts this service to perform Download of Json config data for a single module (list or detail).
     */
    public static void downloadConfigJson(Context context, String configUrl, String mboId) {

        // configUrl must not be null here, because the replace below would throw. The other
        // starter instead skips invalid urls.
        Intent intent = new Intent(context, ConfigDownloadService.class);

        // work-around: the GET request may come as param=value&amp;param2=value2
        configUrl = configUrl.replace("amp;", "");

        // After the replace, "a=1&amp;b=2" has become "a=1&b=2". Any other "amp;" text in the url
        // is dropped too.
        intent.putExtra("service_request", DOWNLOAD_MODULE_CONFIG_JSON);
        intent.putExtra("service_extra1", configUrl);
		intent.putExtra("service_extra2", mboId);

        context.startService(intent);

    }
    
    /**
     * Starts this service to perform Config Json Download for other request
     */
    public static void downloadConfigJsonForRequest(Context context, String configUrl, String mboId, String request) {

    	Intent intent = new Intent(context, ConfigDownloadService.class);

    	// With an invalid url the service is never started, so no broadcast follows.
    	if(AppUtility.isValidString(configUrl)){
    	    // work-around: the GET request may come as param=value&amp;param2=value2
    	    configUrl = configUrl.replace("amp;", "");

    	    intent.putExtra("service_request", request);
    	    intent.putExtra("service_extra1", configUrl);
    	    intent.putExtra("service_extra2", mboId);

    	    context.startService(intent);
    	}
    }


}

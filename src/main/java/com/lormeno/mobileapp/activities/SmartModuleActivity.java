/*
 * Hosts one module fragment at a time in R.id.module_container and switches between modules
 * through a tab bar, the back stack and deep links. onCreate stores the bundled config and reads
 * it back to build the tabs, then starts whichever module dataUri or the credentials pick.
 * ModuleLoader builds each module asynchronously, and its completion callback swaps the fragment
 * in. Two static fields are shared across instances: the single Gimbal manager and the activity
 * that is currently resumed. The Gimbal handler reaches the UI only through the resumed-activity
 * field. Config downloads arrive as local broadcasts, which the receiver saves to
 * AppConfigDataPrefs.
 */
package com.lormeno.mobileapp.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.gimbal.GimbalEngine;
import com.lormeno.mobileapp.components.gimbal.GimbalEventService;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.global.DevOptions;
import com.lormeno.mobileapp.modules.ModuleFrontLoader;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.services.SmartIntentServiceBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Hosts the app's modules in R.id.module_container, with the nav tab bar below them.
 */
public class SmartModuleActivity extends ActivityBase {

    /**
     * The same id is used to add the Share item and to recognise it when selected, so both must
     * use this constant.
     */
    private static final int MENU_SHARE = 1;

    /** The one GimbalManager of the process: GimbalEngine keeps the first listener it is given. */
    private static GimbalManager sGimbalMgr;

    /** The activity between onResume and onPause; Gimbal messages show on it. */
    private static SmartModuleActivity sForegdActivity;

    /**
     * Points to the shared sGimbalMgr only when Gimbal is enabled for the app, and is null
     * otherwise. onResume and onDestroy check it for null.
     */
    public GimbalManager mGimbalMgr;

    /**
     * Assigned in onCreate before mConfigReceiver is registered, so the receiver never finds it
     * null.
     */
    private AppConfigDataPrefs mAppConfigDataPrefs;
    private LinearLayout mNavTabBar;
    /**
     * Kept so that enableNavTabBar shows the bar again only when the config had at least one tab.
     */
    private boolean mHasTabs = false;
    /**
     * Read by onCreateOptionsMenu. Change it only through setShareableOnDetailView, which also
     * rebuilds the menu.
     */
    private boolean mShareable = false;
    /**
     * The module shown as the base of the container: the one loadModule last completed, or the one
     * left after popping the back stack to empty.
     */
    private Fragment mCurrentModule;

    /**
     * The flyout-menu action saves to the flyout config. Every other action saves to the
     * instruction-module config, and the filter registers only one other action.
     */
    private final BroadcastReceiver mConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The json string is stored as received, so a broadcast without the extra saves null.
            String json = intent.getStringExtra(SmartIntentServiceBase.EXTRA_JSON);
            if (ConfigDownloadService.DOWNLOAD_FLYOUT_MENU_CONFIG.equals(intent.getAction())) {
                mAppConfigDataPrefs.saveFlyoutMenuConfigJsonString(json);
            }
            else {
                mAppConfigDataPrefs.saveInstructionModuleConfigJsonString(json);
            }
        }
    };

    /** Shows what GimbalManager reports on the activity in the foreground. */
    private static class GimbalEventHandler extends Handler {
        /**
         * Bound to the main looper, so handleMessage runs on the UI thread, where dialogs may be
         * shown, whichever thread posts the message.
         */
        GimbalEventHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // When no activity is resumed, the message is dropped rather than kept for later.
            if (sForegdActivity != null) {
                sForegdActivity.showGimbalMessage(msg.getData());
            }
        }
    }

    /**
     * Joins the app's parts at start. A raw config that cannot be read leaves the stored one in
     * use; dataUri may name a module (its last path segment, else its host) to show instead of
     * the home module. An http(s) dataUri that names no module opens in the web view screen over
     * the home module.
     */
    protected void onCreate(Bundle savedInstanceState, String appName, int rawConfigResId, int iconId, Uri dataUri) {
        // This overload is not the framework's onCreate(Bundle), so it runs only when called with
        // these extra arguments.
        super.onCreate(savedInstanceState);
        DebugLog.d(appName, dataUri);
        // The layout must be set before findViewById, and setupNavTabBar further down needs
        // mNavTabBar.
        setContentView(R.layout.activity_module);
        mNavTabBar = (LinearLayout) findViewById(R.id.nav_tab_bar);

        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(this);
        // Each launch overwrites the stored config with the bundled raw one. A null from
        // readRawText keeps whatever was saved before.
        String configJson = readRawText(rawConfigResId);
        if (configJson != null) {
            mAppConfigDataPrefs.saveAppConfigJsonToPrefs(configJson);
        }

        setTitle(appName);
        ActionBar actionBar = getActionBar();
        // An iconId of 0 keeps the action bar's default icon.
        if (actionBar != null && iconId != 0) {
            actionBar.setIcon(iconId);
        }

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // arrive. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(ConfigDownloadService.DOWNLOAD_FLYOUT_MENU_CONFIG);
        filter.addAction(ConfigDownloadService.DOWNLOAD_INSTRUCTION_MODULE_CONFIG);
        LocalBroadcastManager.getInstance(this).registerReceiver(mConfigReceiver, filter);

        SmartAppCredentials credentials = SmartApplication.sAppCredentials;
        // Read after the save above, so it reflects the bundled config when that config was
        // readable.
        AndroidAppConfigJsonData appConfig = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        if (credentials.isStandAloneModeEnabled()) {
            ModuleFrontLoader.getInstance(getApplicationContext()).startModuleFrontLoader(appConfig.modulesConfigData);
        }
        // GCM registration is attempted only when a sender id is present.
        if (AppUtility.isValidString(credentials.getGCMCredentials().mGCMSenderId)) {
            credentials.registerGCMService();
        }
        if (credentials.isGimbalEnabledInApp()) {
            // The manager is created once per process. Later instances reuse it, and the handler
            // shows messages on whichever instance is resumed.
            if (sGimbalMgr == null) {
                sGimbalMgr = new GimbalManager(this, new GimbalEventHandler());
                sGimbalMgr.initGimbalMgr();
            }
            mGimbalMgr = sGimbalMgr;
        }

        // The tabs are always rebuilt, because buttons are not restored. A module loads only on a
        // fresh start: after recreation the FragmentManager restores the shown fragment itself,
        // and loading would replace it.
        setupNavTabBar(appConfig.tabsConfigData);
        if (savedInstanceState == null) {
            loadModule(getStartModuleId(dataUri, credentials));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so the value is non-null only while some instance of
        // this activity is in front.
        sForegdActivity = this;
        if (mGimbalMgr != null) {
            // Passes the newly resumed instance to the shared manager, which may still hold an
            // earlier one.
            mGimbalMgr.setGimbalCurrentActivity(this);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so Gimbal messages stop reaching this instance as soon as
        // it starts pausing.
        sForegdActivity = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConfigReceiver);
        // When Gimbal events are configured to continue after the app stops, and Gimbal is on,
        // GimbalEventService takes over as this activity is destroyed.
        if (GimbalManager.GET_EVENTS_WHEN_APP_NOT_RUN && mGimbalMgr != null && mGimbalMgr.isGimbalEnabled()) {
            startService(new Intent(this, GimbalEventService.class));
        }
        super.onDestroy();
    }

    /**
     * True while any instance is between onResume and onPause.
     */
    public static boolean isActivityInForegd() {
        return sForegdActivity != null;
    }

    // /////////////////////////////////////////////////////////////
    // Modules
    /**
     * Loads a module through ModuleLoader and shows it in R.id.module_container.
     */
    public void loadModule(String moduleId) {
        DebugLog.d("moduleId=" + moduleId);
        // A new loader is made for every call, and its listener captures this activity.
        ModuleLoader moduleLoader = new ModuleLoader(this);
        moduleLoader.setStateChangeListener(new OnModuleLoaderStateChange() {
            @Override
            public void onModuleLoaderStart() {
            }

            @Override
            public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
            }

            @Override
            public void onModuleContentTableReady() {
            }

            @Override
            public void onModuleLoaderComplete(Fragment moduleContainer) {
                // The load is asynchronous and may finish after the user has left, so no
                // transaction is committed on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                setCurrentModule(moduleContainer);
                // Replaces the container without a back-stack entry, so the loaded module becomes
                // the base that Back cannot pop.
                launchModuleContainer(moduleContainer, false);
            }

            @Override
            public void onModuleLoaderError(String error) {
                // Passing a null url gives the alert only an OK button.
                showAlert(getString(R.string.module_loader_error), error, null);
            }
        });
        moduleLoader.start(moduleId, false);
    }

    public void setCurrentModule(Fragment module) {
        mCurrentModule = module;
    }

    public void launchModuleContainer(Fragment moduleContainer, boolean addToBackStack) {
        // replace removes whatever fragment was in the container. With addToBackStack set, Back
        // restores the previous fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.module_container, moduleContainer);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw when called after onSaveInstanceState, but such a
        // change may be missing after the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Goes back one module; with nothing to go back to, finishes the activity when
     * finishIfEmpty is set. Returns true when a module was popped.
     */
    public boolean smartPopBackStackImmediate(boolean finishIfEmpty) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns false when the back stack is empty, which leads to the finishIfEmpty branch.
        boolean popped = fragmentManager.popBackStackImmediate();
        if (popped) {
            // A popped entry was a detail view, so the Share item goes away with it.
            setShareableOnDetailView(false);
            // Once the stack is empty, the fragment left in the container is the base module, so
            // it becomes current again.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                setCurrentModule(fragmentManager.findFragmentById(R.id.module_container));
            }
        }
        else if (finishIfEmpty) {
            finish();
        }
        return popped;
    }

    @Override
    public void onBackPressed() {
        // Each Back press pops one module, and the press after the last pop finishes the activity.
        smartPopBackStackImmediate(true);
    }

    // /////////////////////////////////////////////////////////////
    // Nav tab bar
    private void setupNavTabBar(ConfigJsonTabData[] tabs) {
        // A null or empty array hides the bar and adds no buttons.
        mHasTabs = tabs != null && tabs.length > 0;
        if (mHasTabs) {
            // One button per tab, in config order.
            for (final ConfigJsonTabData tab : tabs) {
                Button tabButton = new Button(this);
                tabButton.setText(tab.label);
                tabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. For example,
                        // a stack of two detail views is emptied before the tab's module loads as
                        // the new base.
                        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        setShareableOnDetailView(false);
                        loadModule(tab.id);
                    }
                });
                // Width 0 with weight 1 gives each button an equal share of the bar; three tabs
                // get a third each.
                mNavTabBar.addView(tabButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        mNavTabBar.setVisibility(mHasTabs ? View.VISIBLE : View.GONE);
    }

    public void enableNavTabBar() {
        mNavTabBar.setVisibility(mHasTabs ? View.VISIBLE : View.GONE);
    }

    public void disableNavTabBar() {
        mNavTabBar.setVisibility(View.GONE);
    }

    // /////////////////////////////////////////////////////////////
    // Share
    public void setShareableOnDetailView(boolean shareable) {
        // Invalidating the menu makes onCreateOptionsMenu run again, which adds or leaves out the
        // Share item according to the new value.
        mShareable = shareable;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mShareable) {
            // The item is added only while a shareable detail view is shown.
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.shell_share);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            shareDetailView();
            // Returning true marks the selection as handled, so super is not called.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the sharable fields of the item the shown detail view holds (its key_guid).
     */
    private void shareDetailView() {
        // Only the fragment currently in the container is shared. Without a fragment or without
        // arguments, nothing happens.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.module_container);
        Bundle args = (shown != null) ? shown.getArguments() : null;
        if (args == null) {
            return;
        }
        // The same mbo id selects both the module's config JSON and its data table. The guid then
        // selects the row in that table.
        String mboId = args.getString(ModuleViewBase.KEY_MBO_ID);
        JSONObject dcmJO = ModuleConfigJsonPrefs.getInstance(this).getModuleConfigJsonObject(mboId);
        ContentValues row = new FlexModuleDataTable(this, mboId).getRowByGuid(args.getString(ModuleViewBase.KEY_GUID));
        // Without the module config or the row, no share is started.
        if (dcmJO == null || row == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Values are joined by newlines in the order of sharableFields. Values that
        // AppUtility.isValidString rejects are skipped. For example, fields title and phone with
        // values "Cafe" and "555" give "Cafe\n555".
        String[] sharableFields = new ConfigJsonDCMData(dcmJO, false).sharableFields;
        // A null sharableFields array skips the loop, and the chooser then opens with empty text.
        for (int i = 0; sharableFields != null && i < sharableFields.length; i++) {
            String value = row.getAsString(sharableFields[i]);
            if (AppUtility.isValidString(value)) {
                text.append(text.length() > 0 ? "\n" : "").append(value);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        // createChooser makes the user pick the target app each time.
        startActivity(Intent.createChooser(send, getString(R.string.shell_share)));
    }

    // /////////////////////////////////////////////////////////////
    // private methods
    private String getStartModuleId(Uri dataUri, SmartAppCredentials credentials) {
        if (dataUri != null) {
            // Takes the last path segment, or the host when there is no path. For example, a uri
            // with host news and no path names module "news", while one with path /events/42 names
            // module "42".
            String moduleId = dataUri.getLastPathSegment() != null ? dataUri.getLastPathSegment() : dataUri.getHost();
            // The id is used only when the stored config knows that module.
            if (mAppConfigDataPrefs.getModuleConfigDataFromPrefsById(moduleId) != null) {
                return moduleId;
            }
            if ("http".equals(dataUri.getScheme()) || "https".equals(dataUri.getScheme())) {
                // The page opens over the activity, and the home module id is still returned, so
                // the home module loads beneath the page.
                ModuleUtilities.launchWebview(this, dataUri.toString());
            }
        }
        return credentials.getHomeScreenModuleId();
    }

    private String readRawText(int rawResId) {
        // try-with-resources closes the stream on both the success path and the failure path.
        try (InputStream in = getResources().openRawResource(rawResId)) {
            return FileIOUtils.readAll(in);
        }
        catch (IOException | Resources.NotFoundException e) {
            DebugLog.ex(e, "The stored app config stays in use");
            return null;
        }
    }

    private void showGimbalMessage(Bundle data) {
        // The request id chooses the case below: place event, content event, or the result of a
        // Gimbal request.
        int reqId = data.getInt(GimbalManager.KEY_GIMBAL_REQUEST_ID);
        if (DevOptions.GIMBAL_DEBUG_LOG_EVENTS) {
            DebugLog.d("gimbal event", data);
        }
        String title;
        String message;
        String url = null;
        // For a place event, the place name is the title and the summary is formed from the name
        // and the event type.
        if (reqId == GimbalEngine.ACTION_SHOW_PLACE_EVENT) {
            title = data.getString(GimbalManager.KEY_GIMBAL_PLACE_NAME);
            message = GimbalUtils.formPlaceSummary(title, data.getString(GimbalManager.KEY_GIMBAL_EVENT_TYPE));
        }
        else if (reqId == GimbalEngine.ACTION_SHOW_CONTENT_EVENT) {
            // For a content event, title, message and url come from the event. A valid url adds an
            // Open button to the alert.
            title = data.getString(GimbalManager.KEY_GIMBAL_EVENT_TITLE);
            message = data.getString(GimbalManager.KEY_GIMBAL_EVENT_MSG);
            url = data.getString(GimbalManager.KEY_GIMBAL_EVENT_URL);
        }
        else {
            // For any other request, the message is the request message on success and a formatted
            // error on failure.
            title = data.getString(GimbalManager.KEY_GIMBAL_REQUEST_NAME);
            message = data.getBoolean(GimbalManager.KEY_GIMBAL_SUCCESS) ? data.getString(GimbalManager.KEY_GIMBAL_REQUEST_MSG)
                    : GimbalUtils.formStatusMessage(data.getInt(GimbalManager.KEY_GIMBAL_ERROR_CODE), data.getString(GimbalManager.KEY_GIMBAL_ERROR_MSG));
            if (DevOptions.GIMBAL_SHOW_DEBUG_TOASTS) {
                Toast.makeText(this, title + ": " + message, Toast.LENGTH_SHORT).show();
            }
            // Request results show an alert only when the debug alert flag is on and the error
            // code is not excluded. Bundle.getInt returns 0 when the code is absent.
            if (!DevOptions.GIMBAL_DEBUG_ALERT_MESSAGES
                    || Arrays.asList(GimbalManager.ALERT_EXCLUDE_ERROR_CODES).contains(data.getInt(GimbalManager.KEY_GIMBAL_ERROR_CODE))) {
                return;
            }
        }
        // When present and enabled, the event time becomes the first line of the message.
        if (GimbalManager.SHOW_EVENT_TIME_IN_ALERT && data.containsKey(GimbalManager.KEY_GIMBAL_EVENT_TIME)) {
            message = GimbalUtils.formDateTime(data.getLong(GimbalManager.KEY_GIMBAL_EVENT_TIME)) + "\n" + message;
        }
        showAlert(title, message, url);
    }

    private void showAlert(String title, String message, final String url) {
        // Showing a dialog on a finishing activity is avoided; the alert is simply skipped.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
        // The Open button is added only for a valid url. OK closes the dialog without further
        // action.
        if (AppUtility.isValidString(url)) {
            builder.setPositiveButton(R.string.shell_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ModuleUtilities.launchWebview(SmartModuleActivity.this, url);
                }
            });
        }
        builder.setNegativeButton(R.string.OK, null).show();
    }
}

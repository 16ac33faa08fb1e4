package com.lormeno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * The host's part under Robolectric: runs the services the app started, idles the main looper,
 * waits for background tasks and serves the sample's back office through the server stand-in.
 */
public final class TestHost {

    private static final String[] APP_PACKAGES = {"com.lormeno", "com.dorrizo", "com.google.android.gcm", "com.qsl", "com.gimbal",
            "android.support.v4.content.LocalBroadcastManager"};
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static final AtomicInteger sPending = new AtomicInteger();
    /** Every service intent the app started, in order, including those no app class serves. */
    public static final List<Intent> sStartedIntents = new ArrayList<>();
    public static final String SAMPLE_CONFIG = "src/main/res/raw/android_app_config.json";

    private TestHost() {
    }

    /**
     * Nulls the app's singletons and static references to app objects, then runs the
     * application's onCreate again so the new test starts from a fresh app.
     */
    public static void resetStatics() throws Exception {
        sStartedIntents.clear();
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            sPending.incrementAndGet();
            BACKGROUND.execute(() -> {
                try {
                    command.run();
                } finally {
                    sPending.decrementAndGet();
                }
            });
        });
        String marker = "com/lormeno/mobileapp/SmartApplication.class";
        String found = Paths.get(TestHost.class.getClassLoader().getResource(marker).toURI()).toString();
        Path root = Paths.get(found.substring(0, found.length() - marker.length()));
        List<Path> classFiles;
        try (Stream<Path> walk = Files.walk(root)) {
            classFiles = walk.filter(p -> p.toString().endsWith(".class")).collect(java.util.stream.Collectors.toList());
        }
        ClassLoader loader = TestHost.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        classes.add(LocalBroadcastManager.class);
        for (Path p : classFiles) {
            String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            if (!isAppClass(name)) {
                continue;
            }
            classes.add(Class.forName(name, false, loader));
        }
        for (Class<?> cls : classes) {
            for (Field f : cls.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && isAppClass(f.getType().getName())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
    }

    private static boolean isAppClass(String name) {
        for (String pkg : APP_PACKAGES) {
            if (name.startsWith(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs every service started since the last call; returns how many ran.
     */
    public static int runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int ran = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            sStartedIntents.add(intent);
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Service service = Robolectric.buildService(cls, intent).create().get();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
            ran++;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return ran;
    }

    /**
     * Idles the main looper, runs started services and waits for background tasks until nothing
     * is left to do (ten seconds at most).
     */
    public static void settle() throws Exception {
        waitFor(() -> false, 3);
    }

    /**
     * Settles until the condition holds; false when ten seconds pass first.
     */
    public static boolean waitFor(BooleanSupplier condition) throws Exception {
        return waitFor(condition, Integer.MAX_VALUE);
    }

    private static boolean waitFor(BooleanSupplier condition, int quietRounds) throws Exception {
        int quiet = 0;
        for (int i = 0; i < 200; i++) {
            int ran = runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            boolean idle = ran == 0 && sPending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            if (quiet >= quietRounds) {
                return false;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Starts the server stand-in with the sample's module configs and contents at the URLs the
     * sample config names.
     */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        server.reset();
        for (String mboId : new String[] {"101", "102"}) {
            server.put("/backoffice/config/" + mboId, read("src/main/assets/standalone/config_" + mboId + ".json"));
            server.put("/backoffice/content/" + mboId, read("src/main/assets/standalone/content_" + mboId + ".xml"));
        }
        server.put("/gimbal/terms.html", "<html><body><h3>Terms</h3><p>Places near you.</p></body></html>");
        server.put("/gimbal/optin.html", "<html><body><h3>Opt in</h3><p>Offers near you.</p></body></html>");
        return server;
    }

    /**
     * Starts the launcher activity as Robolectric does, on a device with Google's services and
     * with the server stand-in running.
     */
    public static SmartApplicationImpl startApp() throws Exception {
        startServer();
        PackageInfo googleServices = new PackageInfo();
        googleServices.packageName = "com.google.android.gsf";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(googleServices);
        SmartApplicationImpl activity = Robolectric.buildActivity(SmartApplicationImpl.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Stores the sample app config as the activity does at start.
     */
    public static void storeSampleConfig() throws Exception {
        AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication()).saveAppConfigJsonToPrefs(read(SAMPLE_CONFIG));
    }

    public static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    /**
     * Adds the texts of the shown text views below view, in order, to texts.
     */
    public static List<String> visibleTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}

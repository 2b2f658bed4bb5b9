package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dorsafen.uk.jado.ExoPlayer.ExoPlayerController;
import com.dorsafen.uk.jado.LocalNotifications.LaunchContentEmitter;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.MainApplication;
import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.config.DynamicConfigProvider;
import com.dorsafen.uk.jado.database.IonDatabase;
import com.dorsafen.uk.jado.firebase.FirebaseRemoteConfigEventEmitter;
import com.dorsafen.uk.jado.localAuthentication.LocalAuthenticationController;
import com.dorsafen.uk.jado.navBarImmersiveToggle.NavBarImmersiveToggle;
import com.dorsafen.uk.jado.notifications.ADMNotificationEmitter;
import com.dorsafen.uk.jado.notifications.view.NotificationHandler;
import com.dorsafen.uk.jado.serviceproviders.akamai.LmsClientController;
import com.dorsafen.uk.jado.storage.LocalStorage;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;
import com.dorsafen.uk.jado.zenmetor.SmartLibController;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.github.kevinejohn.keyevent.KeyEventModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app started as Android starts it, in Robolectric: a new process (the app's singletons
 * empty, and a WorkManager of its own), the manifest's content providers created (Android creates
 * them at process start, Robolectric only on first use), then MainActivity created, started and
 * resumed with an intent. The React Native stand-in has by then built every package's modules;
 * a test plays the JavaScript side through them and reads the events sent to it.
 */
public final class StartedApp {

    /**
     * The app's process-wide singletons. Robolectric keeps static fields from test to test, so
     * each start empties them (every static field of the class's own type), as a new process
     * would. Add a class here when a test starts the app with it in use.
     */
    private static final Class<?>[] SINGLETONS = {
            Config.class, ConfigProvider.class, DynamicConfigProvider.class, LocalStorageHandler.class,
            LocalStorage.class, LaunchContentEmitter.class, ADMNotificationEmitter.class,
            NotificationHandler.class, LocalAuthenticationController.class, NavBarImmersiveToggle.class,
            FirebaseRemoteConfigEventEmitter.class, IonDatabase.class, ExoPlayerController.class,
            SmartLibController.class, LmsClientController.class, KeyEventModule.class,
    };

    public final MainApplication application;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private StartedApp(MainApplication application, ActivityController<MainActivity> controller) {
        this.application = application;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Started from the launcher. */
    public static StartedApp start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Started by the intent, which the activity receives as getIntent(). */
    public static StartedApp start(Intent intent) {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        try {
            for (Class<?> singleton : SINGLETONS) {
                for (Field field : singleton.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // The provider's WorkManager start-up finds this one and keeps it.
            Configuration workConfiguration = new Configuration.Builder().build();
            WorkManagerImpl.setDelegate(new WorkManagerImpl(application, workConfiguration,
                    new WorkManagerTaskExecutor(workConfiguration.getTaskExecutor()), true));
            for (ProviderInfo provider : application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                application.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        return new StartedApp(application, Robolectric.buildActivity(MainActivity.class,
                new Intent(intent).setClass(application, MainActivity.class)).setup());
    }

    /** Hands the running activity a new intent, as a second launch of a single-task app does. */
    public void deliver(Intent intent) {
        controller.newIntent(new Intent(intent).setClass(application, MainActivity.class));
        idle();
    }

    public ReactContext reactContext() {
        return application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    public <T extends NativeModule> T module(Class<T> moduleClass) {
        return reactContext().getNativeModule(moduleClass);
    }

    public NativeModule module(String name) {
        return reactContext().getNativeModule(name);
    }

    /** The data of each event of that name sent to JavaScript so far, oldest first. */
    public List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (ReactContext.EmittedEvent event : reactContext().getEmittedEvents()) {
            if (event.name.equals(name)) {
                data.add(event.data);
            }
        }
        return data;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

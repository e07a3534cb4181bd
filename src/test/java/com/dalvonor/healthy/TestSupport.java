package com.dalvonor.healthy;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dalvonor.healthy.db.SqliteDataHelper;
import com.dalvonor.healthy.https.GeneralHttpConnector;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the stub server, a fresh local database, waiting for replies. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the stub server once per sandbox and points the app's server setting at it; call from @BeforeClass of
     * every class that starts the app, as the app reads the setting once, in whichever class loads it first.
     */
    public static StubServer server() {
        return StubServer.startForTests();
    }

    /** SqliteDataHelper keeps one static connection; each Robolectric test has a new application and files. */
    public static void freshDatabase() {
        try {
            for (String name : new String[]{"instance", "database"}) {
                Field f = SqliteDataHelper.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            Field open = SqliteDataHelper.class.getDeclaredField("ifopen");
            open.setAccessible(true);
            open.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (HTTP replies arrive from OkHttp's threads) until the condition holds, for 20 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass on the main looper (timers, delayed messages, animations). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the app's HTTP client has no calls left and runs the replies they posted, so none lands in the next test. */
    public static void settle() {
        waitFor(() -> {
            if (!noCalls()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return noCalls();
        });
    }

    /**
     * Destroys the screens the test left open and takes them off the window, as leaving them does, so that their
     * timers stop and nothing redraws them. Work posted after a test runs in the next test's start, before that
     * test's application exists.
     */
    public static void closeScreens() {
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity screen : screens.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnDestroy(screen);
                View decor = screen.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) {
                    screen.getWindowManager().removeViewImmediate(decor);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call counts as running until its callback has returned. */
    private static boolean noCalls() {
        Dispatcher calls = ReflectionHelpers.<OkHttpClient>getStaticField(GeneralHttpConnector.class, "client").dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }
}

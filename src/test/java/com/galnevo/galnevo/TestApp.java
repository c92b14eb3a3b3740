package com.galnevo.galnevo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.SharedPrefs;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the jobs' tests share: the backend stand-in, waiting for its answers, a stored login. */
public class TestApp {

    /** Starts the backend stand-in (once) with a fresh store seeded from data.json. */
    public static void server() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // each test is a fresh install: the app's local database starts empty
        Field db = LocalDbManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** Lets the main thread run what the server's answers bring until done, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the awaited answer did not come");
    }

    /** Lets the main thread run what the server's answers bring, for about the given seconds. */
    public static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Logs the seeded user of the mobile in on the stand-in and stores the login as Login does. */
    public static JsonObject login(String mobile) {
        JsonObject data = BackendServer.store.login(BackendServer.store.user(mobile));
        SharedPrefs sp = new SharedPrefs(RuntimeEnvironment.getApplication(), "loginsp");
        sp.putBoolean2("login", true);
        sp.putEncryptedString("jsonData", data.toString());
        return data;
    }
}

package com.daldarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldarel.adhub.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** Shared by the tests of every area. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Puts the server values, runs Sdk.init with the shipped defaults and lets the fetch complete. */
    public static void initSdk(Map<String, String> serverValues) {
        // Cleared first so that values from an earlier test do not leak in.
        FirebaseRemoteConfig.clearServerValues();
        for (Map.Entry<String, String> e : serverValues.entrySet()) {
            FirebaseRemoteConfig.putServerValue(e.getKey(), e.getValue());
        }
        Sdk.init(RuntimeEnvironment.getApplication(), R.xml.remote_config_defaults, false);
        // Runs the fetch completion and the listener calls that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-looper work until the condition holds; fails after about 10 s. */
    public static void idleUntil(Callable<Boolean> condition) {
        // A wall-clock deadline, checked after each idle, so a condition that is met late still
        // passes.
        long deadline = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("condition not met within 10 s");
                }
                // The short sleep lets background threads, such as OkHttp's, make progress between
                // idles.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Wraps exceptions thrown by the condition; the AssertionError from fail is an Error
            // and passes through unwrapped.
            throw new AssertionError(e);
        }
    }
}

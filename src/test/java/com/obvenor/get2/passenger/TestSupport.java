package com.obvenor.get2.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.BackOffice;

/**
 * Shared by the tests: the stand-in back office, started once on the port that the build's URL
 * settings name, and a wait that runs the main looper.
 */
public final class TestSupport {

    /** On the port the build's settings point the app at (standin.port). */
    public static final BackOffice SERVER = BackOffice.start(Integer.getInteger("standin.port", 18765));

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

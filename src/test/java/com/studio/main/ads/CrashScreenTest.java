/*
 * The Before method stores the JVM's default uncaught-exception handler and then starts the app,
 * whose start installs the crash library's handler in its place. The After method puts the stored
 * handler back, so later tests do not run with the app's. crash() passes an exception straight to
 * the installed handler and expects ProcessEnded, which marks where the process would die. It then
 * settles on the screen the handler started, and click() treats the screen's button the same way.
 */
package com.studio.main.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.widget.Button;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;
import com.studio.main.skdads.activity.CustomExceptionActivity;
import com.studio.main.ui.MainCastActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * The crash screen: the crash library's provider installs its handler as the app starts, an
 * uncaught exception opens CustomExceptionActivity, and its button restarts or closes the app.
 * Where Android would end the process, the process shadow throws, so the test JVM goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashScreenTest.ProcessEnds.class)
public class CrashScreenTest {

    /** Nothing runs after Process.killProcess on a device; here the call throws ProcessEnded. */
    @Implements(Process.class)
    public static class ProcessEnds extends ShadowProcess {
        /**
         * Overrides only killProcess; other Process calls keep ShadowProcess's behaviour.
         */
        @Implementation
        protected static void killProcess(int pid) {
            throw new ProcessEnded();
        }
    }

    /**
     * Unchecked, so it escapes the handler and click code without being declared.
     */
    static class ProcessEnded extends RuntimeException {
    }

    private final AppRunner runner = new AppRunner();
    private Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void startAppWithCrashHandler() {
        // Read before the launch, since the launch replaces it.
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        runner.launch().findViewById(R.id.imv_close).performClick();
        runner.settle();
    }

    @After
    public void restoreJvmHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    private Activity crash() {
        try {
            // Called directly on the test thread; fail runs only if the handler returns without
            // ending the process.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            fail("the process goes on after the crash");
        } catch (ProcessEnded expected) {
        }
        // The handler started the crash screen before ending the process; settle brings that
        // screen up.
        return runner.settle();
    }

    private static void click(Button button) {
        try {
            button.performClick();
            fail("the process goes on after the button");
        } catch (ProcessEnded expected) {
        }
    }

    @Test
    public void uncaughtExceptionOpensCrashScreenWhoseButtonRestartsTheApp() {
        Activity screen = crash();
        assertEquals(CustomExceptionActivity.class, screen.getClass());
        Button button = screen.findViewById(R.id.restart_button);
        assertEquals(screen.getString(R.string.restart_app), button.getText().toString());
        click(button);
        // The restart intent was started before the button ended the process.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainCastActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutRestartTheCrashScreenButtonClosesTheApp() {
        // Applies a crash config without the restart button; the same button then reads
        // ads_close_app and starts nothing.
        CaocConfig.Builder.create().showRestartButton(false).apply();
        Activity screen = crash();
        Button button = screen.findViewById(R.id.restart_button);
        assertEquals(screen.getString(R.string.ads_close_app), button.getText().toString());
        click(button);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

package com.studio.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: runs the app from its launcher entry in Robolectric and reports
 * each screen it reaches, with a picture of it under target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        AppRunner runner = new AppRunner().savingScreensTo(new File("target/screens"));
        runner.launch();
        System.out.println("App rests on " + runner.top().getClass().getName());
        runner.report(runner.top());
    }
}

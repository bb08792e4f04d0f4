package com.studio.main;

import com.amazon.whisperplay.discovery.StandInTvProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: runs the app from its launcher entry in Robolectric and reports
 * each screen it reaches, with a picture of it under target/screens, with the stand-in TV running
 * beside it as a TV on the network. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The TV starts before the app so that it is already on the network when the app launches.
        StandInTvProcess tv = StandInTvProcess.startOverMdns();
        System.out.println("Stand-in TV " + tv.uuid + " runs beside the app");
        // The TV is closed in the finally block, even when launch or report throws, so it does not
        // outlive the run.
        try {
            AppRunner runner = new AppRunner().savingScreensTo(new File("target/screens"));
            runner.launch();
            System.out.println("App rests on " + runner.top().getClass().getName());
            runner.report(runner.top());
        } finally {
            tv.close();
        }
    }
}

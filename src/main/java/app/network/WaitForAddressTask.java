/*
 * Runs an action on the calling thread once AddressSource.getAddress returns a non-empty string,
 * polling every pollIntervalMs milliseconds; call then returns null.
 */
package app.network;

import com.amazon.whisperlink.util.StringUtil;
import app.lib.core.common.net.AddressSource;

import java.util.concurrent.Callable;

/**
 * Polls AddressSource until it reports a non-empty address, then runs the
 * given action.
 * 
 */
public class WaitForAddressTask implements Callable<Object> {

    private static int pollIntervalMs = 1000;
    private Runnable task;

    public WaitForAddressTask(Runnable task) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        while (StringUtil.isEmpty(AddressSource
                .getAddress()))
        {
            // An interrupt during the sleep throws InterruptedException out of call, so the action
            // never runs.
            Thread.sleep(pollIntervalMs);
        }

        task.run();
        return null;
    }
}

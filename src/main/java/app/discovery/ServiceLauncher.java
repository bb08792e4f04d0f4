/*
 * Starts the target package for a declared service in one of three ways: the package's default
 * launch activity, an explicit service, or an explicit activity. The startAction, startService,
 * packageName and context values come from ServiceConfig. Which way is taken depends only on which
 * of startAction and startService are null, and startAction takes precedence.
 */
package app.discovery;

import android.content.Intent;

import app.discovery2.ServiceConfig;
import com.amazon.whisperlink.platform.DeclaredService;
import com.amazon.whisperlink.util.DeviceLog;

// Launches the application or service described by the service description

public class ServiceLauncher extends ServiceConfig {

    public ServiceLauncher(DeclaredService service) {
        super(service);
    }

    @Override
    public void launch() {
        Intent launchIntent = null;
        // With neither value set, it falls back to the package's default launcher intent, which is
        // started as an activity further down.
        if (this.startAction == null && startService == null) {
            final String tag = "ServiceDescription";
            final StringBuilder sb = new StringBuilder();
            sb.append("Launching ");
            sb.append(packageName);
            sb.append(" with default launch intent");
            DeviceLog.info(tag, sb.toString());
            // This is null when the package has no launcher activity; then nothing is started.
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else if (this.startAction == null) {
            // With only startService set, the class named by startService in packageName is
            // started as a service, and the method returns before the activity launch.
            final String tag2 = "ServiceDescription";
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("Launching ");
            sb2.append(packageName);
            sb2.append(" with custom service launch ");
            sb2.append(startService);
            DeviceLog.info(tag2, sb2.toString());
            launchIntent = new Intent();
            launchIntent.addFlags(268435456);
            launchIntent.setClassName(packageName, startService);
            context.startService(launchIntent);
            return;
        } else {
            // When startAction is set, whether or not startService is, its value is used as the
            // activity class name inside packageName.
            final String tag3 = "ServiceDescription";
            final StringBuilder sb3 = new StringBuilder();
            sb3.append("Launching ");
            sb3.append(packageName);
            sb3.append(" with custom action launch ");
            sb3.append(this.startAction);
            DeviceLog.info(tag3, sb3.toString());
            launchIntent = new Intent();
            launchIntent.addFlags(268435456);
            launchIntent.setClassName(packageName, this.startAction);
        }
        // Only the default path can leave this null.
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }
}

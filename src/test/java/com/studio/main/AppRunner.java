package com.studio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.android.vending.billing.InAppBillingService;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app in Robolectric as Android would: a new process starts its providers and then the
 * Application, the manifest's launcher entry starts, the main looper runs, and every activity that
 * a screen starts is started in turn; a screen that finishes hands its result to the one that asked
 * for it. Each screen reached is reported with its visible texts and can be saved as a PNG.
 */
public class AppRunner {
    /**
     * screens and controllers are parallel lists in start order: index i of each is the same
     * activity.
     */
    public final List<Activity> screens = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private File shotDir;
    /** The store's billing service stand-in, which the billing library binds as on a device. */
    public final InAppBillingService billing;
    /**
     * Queued AsyncTasks run only in settle's runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /** The services the app started, by class: each is created once, as on a device. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Start ids count up from 1 across all services.
     */
    private int serviceStarts;

    public AppRunner() {
        // Before the billing service is built, so that app statics it could touch start empty.
        forgetEarlierProcess();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        billing = Robolectric.buildService(InAppBillingService.class, bind).create().get();
        // Binding the implicit BIND intent hands back this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing.onBind(bind));
        // AsyncTasks run in the background when the runner settles, not on a thread of their own.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public AppRunner savingScreensTo(File dir) {
        shotDir = dir;
        dir.mkdirs();
        return this;
    }

    /** Starts the launcher activity and follows the screens it opens until the app rests. */
    public Activity launch() {
        // Called again here because restart makes a new process.
        forgetEarlierProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Read before the providers run: true only when an earlier runner in this JVM already ran
        // the initializer.
        boolean startedBefore = AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer.class);
        // Reset before providers and onCreate, so what they observe goes to the new registry.
        freshProcessLifecycle();
        startProviders(app);
        // androidx.startup runs its initializers once per JVM; this process's Application still
        // needs the process lifecycle.
        if (startedBefore) new ProcessLifecycleInitializer().create(app);
        // As on a device the Application starts after its providers; what it registered when the
        // host created it before them goes first.
        forgetAppCallbacks(app);
        // The phone's Wi-Fi address is this machine's loopback, where the TVs on this machine
        // reach the files the app serves.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.onCreate();
        // Work the app sends to the io scheduler runs at once, in step with the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        return startLauncher();
    }

    /**
     * The user leaves the app (every screen ends) and starts it again from the launcher while
     * Android keeps the process, so the app's singletons and stored values stay.
     */
    public Activity relaunch() {
        endScreens();
        // The process counts as stopped only after a short delay (lifecycle-process).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return startLauncher();
    }

    /** The user leaves the app, Android ends its process, and the next start is a new process. */
    public Activity restart() {
        endScreens();
        return launch();
    }

    private void endScreens() {
        // Newest first, as the back stack unwinds; screens already destroyed are skipped.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isDestroyed()) controllers.get(i).pause().stop().destroy();
        }
        screens.clear();
        controllers.clear();
    }

    /**
     * The app goes to the background (every screen stops, finished ones end) and the user brings
     * it back: the top screen starts again.
     */
    public Activity leaveAndReturn() {
        Activity top = top();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).isDestroyed()) continue;
            // Finishing screens end here, so only unfinished ones can come back.
            if (screens.get(i).isFinishing()) controllers.get(i).pause().stop().destroy();
            else controllers.get(i).pause().stop();
        }
        // The process counts as stopped only after a short delay (lifecycle-process).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // top() is null when every screen is finishing; indexOf then gives -1 and get throws.
        controllers.get(screens.indexOf(top)).restart().resume();
        return settle();
    }

    /** The system recreates the top screen, as on rotation: the new one gets the old one's saved state. */
    public Activity recreate() {
        int top = screens.indexOf(top());
        // The controller keeps its slot, but screens must hold the new activity instance.
        screens.set(top, controllers.get(top).recreate().get());
        return settle();
    }

    private Activity startLauncher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // The first launcher activity found is used; with none, get(0) throws.
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        start(main);
        return settle();
    }

    /** Runs the looper, starts what was started, hands on results of finished screens. */
    public Activity settle() {
        // At most 20 rounds. Each round does one thing (background work, one start, or one
        // result), then starts over, and stops when nothing is left. Work still going after 20
        // rounds is left pending and the top is returned.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Background work may post to the main looper, so the round begins again with idle.
            if (background.runAll() > 0) continue;
            // Starts by the Application are taken before starts by any screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                for (Activity a : screens) {
                    next = shadowOf(a).getNextStartedActivity();
                    if (next != null) break;
                }
            }
            // An intent with no component is meant for another app: it is printed and dropped.
            if (next != null && next.getComponent() == null) {
                System.out.println("  asks the system: " + next.getAction());
                continue;
            }
            if (next != null) {
                start(next);
                continue;
            }
            // Results are handed on only once nothing is left to start; false means the app rests.
            if (!deliverResults()) break;
        }
        return top();
    }

    /**
     * Runs the services the app has started so far, as Android would: each is created once and
     * hears every start. Only tests that need them ask: discovery keeps threads and sockets until
     * stopServices.
     */
    public void startServices() {
        try {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                // the store's billing service, bound through the set-up above, comes as an implicit intent
                if (next.getComponent() == null) continue;
                String name = next.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    // Created only the first time its class is seen; later starts reuse the
                    // controller.
                    services.put(name, Robolectric.buildService(cls, next).create());
                }
                services.get(name).withIntent(next).startCommand(0, ++serviceStarts);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Started services may have posted work or started screens; settle follows them.
        settle();
    }

    /** The services end, as when the process goes. */
    public void stopServices() {
        // Destroyed in the order first started.
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
    }

    /** The newest screen that has not finished. */
    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            // Finishing screens not yet destroyed are skipped too. Null when none were started or
            // all are finishing.
            if (!screens.get(i).isFinishing()) return screens.get(i);
        }
        return null;
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            screens.add(controller.get());
            // Idle so what the screen posted while starting has run before it is reported.
            shadowOf(Looper.getMainLooper()).idle();
            report(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean deliverResults() {
        // Stops at 1, since the first screen has no caller. Only the newest finished screen is
        // handled per call.
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity done = screens.get(i);
            Activity caller = screens.get(i - 1);
            // A destroyed screen has already handed on its result.
            if (!done.isFinishing() || done.isDestroyed()) continue;
            ShadowActivity shadowDone = shadowOf(done);
            // Both are read before the finished screen is destroyed; peek leaves the request in
            // place.
            ShadowActivity.IntentForResult asked = shadowOf(caller).peekNextStartedActivityForResult();
            ShadowActivity.IntentSenderRequest sent = shadowOf(caller).getLastIntentSenderRequest();
            // Destroyed even when the caller is finishing, so the screen is not found again next
            // round.
            controllers.get(i).pause().stop().destroy();
            // The IntentSender path needs no for-result request and a sender whose saved intent
            // matches done's intent by filterEquals, which ignores extras.
            if (!caller.isFinishing() && asked == null && sent != null && shadowOf(((RoboIntentSender) sent.intentSender)
                    .getPendingIntent()).getSavedIntent().filterEquals(done.getIntent())) {
                // started through an IntentSender (the store's purchase screen): its result goes back by request code
                shadowOf(caller).callOnActivityResult(sent.requestCode, shadowDone.getResultCode(), shadowDone.getResultIntent());
            } else if (!caller.isFinishing()) {
                // With no recorded request, done's own intent stands in for it.
                shadowOf(caller).receiveResult(asked != null ? asked.intent : done.getIntent(),
                        shadowDone.getResultCode(), shadowDone.getResultIntent());
            }
            return true;
        }
        return false;
    }

    /** Starts the manifest's content providers, the highest initOrder first, as Android does. */
    private static void startProviders(Application app) {
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // Highest initOrder first; for example, orders 10, 0, 5 start as 10, 5, 0. Equal
            // orders keep their listed order, since the object sort is stable.
            Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
            for (ProviderInfo provider : providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each runner is a new process on a device, but the tests of one class share their classes:
     * the app's singletons (a static field holding its own class or a Context other than this
     * process's Application) start empty again.
     */
    private static void forgetEarlierProcess() {
        try {
            // Needs the classes as files on disk, not in a jar. Four parents up from
            // com/studio/main/MyCastApplication.class is the class root, and only com/studio/main
            // and below are scanned.
            File app = new File(AppRunner.class.getClassLoader().getResource("com/studio/main/MyCastApplication.class").toURI());
            forgetSingletons(app.getParentFile().getParentFile().getParentFile().getParentFile(), app.getParentFile());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * lifecycle-process keeps one process owner for the JVM: it starts again with no started
     * screens and no observers of an earlier process.
     */
    private static void freshProcessLifecycle() {
        try {
            Object owner = ProcessLifecycleOwner.get();
            // Private lifecycle-process fields, set as a new owner has them; a renamed field fails
            // with NoSuchFieldException.
            setField(owner, "startedCounter", 0);
            setField(owner, "resumedCounter", 0);
            setField(owner, "pauseSent", true);
            setField(owner, "stopSent", true);
            // A new registry drops every observer of the earlier process.
            setField(owner, "registry", new LifecycleRegistry((LifecycleOwner) owner));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forgetAppCallbacks(Application app) {
        try {
            // Private framework field; the list is locked as Application locks it.
            Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
            field.setAccessible(true);
            List<?> callbacks = (List<?>) field.get(app);
            synchronized (callbacks) {
                // Only callbacks from com.studio.main and its subpackages go; library callbacks
                // stay.
                callbacks.removeIf(c -> c.getClass().getName().startsWith("com.studio.main."));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // Looks only at the object's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void forgetSingletons(File root, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                forgetSingletons(root, file);
                continue;
            }
            String path = root.toURI().relativize(file.toURI()).getPath();
            if (!path.endsWith(".class")) continue;
            // For example, "com/studio/main/Foo$Bar.class" becomes "com.studio.main.Foo$Bar".
            // forName also runs the class's static initializers.
            Class<?> cls = Class.forName(path.replace(".class", "").replace('/', '.'));
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Final statics are left alone. Only fields of the class's own type or of a
                // Context type are cleared.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                        && (field.getType() == cls || Context.class.isAssignableFrom(field.getType()))) {
                    field.setAccessible(true);
                    // This process's Application is kept; any other value becomes null.
                    if (field.get(null) != RuntimeEnvironment.getApplication()) field.set(null, null);
                }
            }
        }
    }

    /** Prints the screen's class and visible texts, and saves its picture when asked to. */
    public void report(Activity activity) {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // The number is the count of screens so far, which for start() is the screen's 1-based
        // position.
        System.out.println("SCREEN " + screens.size() + ": " + activity.getClass().getName() + texts);
        if (shotDir == null) return;
        // Laid out at a fixed 480×800 pixels, whatever the configured screen, before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third screen, MainActivity, is saved as "03-MainActivity.png".
        File out = new File(shotDir, String.format("%02d-%s.png", screens.size(), activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            System.out.println("  picture: " + out.getPath());
        } catch (Exception e) {
            // A picture that cannot be written is only reported; the run goes on.
            System.out.println("  no picture: " + e);
        }
    }

    public static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}

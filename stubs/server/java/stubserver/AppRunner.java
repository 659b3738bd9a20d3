/*
 * Stand-in for the device: drives the app under Robolectric (the host here). It starts the backend
 * stand-in, switches the app to the test environment as the settings screen does, launches
 * activities from the manifest, lets their handlers and requests run, follows each activity they
 * start, plays the part of an asset page (Robolectric's WebView runs no script) and takes
 * screenshots. Used by the start command (StartApp) and by the tests.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.valteza.student.util.SettingsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class AppRunner {
    public final BackendStandIn server;
    public final Application app;
    private final Map<String, ActivityController<? extends Activity>> alive = new LinkedHashMap<>();

    private AppRunner(BackendStandIn server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in and points the app's test environment (0) at it. */
    public static AppRunner start() throws IOException {
        if (Boolean.getBoolean("applog")) {
            ShadowLog.stream = System.out;
        }
        freshProcess();
        // 外部存储像一部手机那样有空余:64G 里空着 20G(4K 一块)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 16777216, 5242880, 5242880);
        AppRunner runner = new AppRunner(BackendStandIn.start());
        PreferenceManager.getDefaultSharedPreferences(runner.app).edit()
                .putString("TEST_BASE_URL", runner.server.baseUrl()).commit();
        SettingsStore.getInstance().setEnvironment(0);
        return runner;
    }

    /**
     * Drops the app's singletons that hold the previous test's context (its preferences and
     * database files), as a new process on a device would start without them, and reads again
     * what MyApplication.onCreate read through them (the saved token, the camera mode).
     */
    public static void freshProcess() {
        for (String name : new String[]{"com.valteza.student.util.SettingsStore", "com.valteza.student.util.CameraModeHelper",
                "com.valteza.student.database.DatabaseHelper", "com.valteza.student.database2.DatabaseManager"}) {
            try {
                java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // FileProvider keeps the roots (the previous test's storage folders) in a static cache
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // the design library's snackbar queue would still wait for the previous test's
            // snackbar, whose timeout went with that test's looper
            java.lang.reflect.Field snackbars = Class.forName("android.support.design.widget.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The device's external storage does not change between processes: AppConfig's folder
        // constants and FileProvider's roots are fixed at their first use, so every test keeps
        // the external storage folder that AppConfig was first built on.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(
                com.valteza.student.config.AppConfig.ROOT_DIR).getParentFile().getParentFile().toPath());
        com.valteza.student.config.AppConfig.currentText = SettingsStore.getInstance().getToken();
        // the app's process-wide flags start as a new process has them
        com.valteza.student.MyApplication.sInitialized = false;
        com.valteza.student.MyApplication.sEnabled = false;
        com.valteza.student.MyApplication.sPopupShowing = false;
        com.valteza.student.MyApplication.sAppActive = false;
        com.valteza.student.MyApplication.popupShown = false;
        com.valteza.student.MyApplication.lastActiveTime = System.currentTimeMillis();
        com.valteza.student.MyApplication.getInstance().setCameraMode(
                com.valteza.student.util.CameraModeHelper.getInstance(RuntimeEnvironment.getApplication()).getCameraMode());
    }

    /**
     * Starts the app as an outside launcher does for a student of the seed (LoadingActivity with
     * the "mobile" extra: the trusted login), agreeing to the agreement popup, and returns the
     * MainActivity that the app reaches.
     */
    public Activity startLoggedIn(String mobile) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("mobile", mobile);
        Activity screen = launch(com.valteza.student.activity.LoadingActivity.class, intent);
        PopupWindow agreement = latestPopup();
        if (agreement != null && agreement.isShowing()) {
            agreement.getContentView().findViewById(com.valteza.student.R.id.agree_btn).performClick();
        }
        while ((screen = follow(30000)) != null
                && !(screen instanceof com.valteza.student.activity.MainActivity)) {
            // screens on the way (none on the trusted route)
        }
        settle(3000);
        return screen;
    }

    public void stop() {
        server.stop();
    }

    /** Creates, starts, resumes and focuses an activity, as the system would on a launch. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        intent.setClass(app, cls);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        // Entries are keyed by class name, so a second instance of an activity replaces the first
        // here, while a device keeps both in the back stack.
        alive.put(cls.getName(), controller);
        settle(100);
        return controller.get();
    }

    /**
     * Lets the app run for about the given time: idles the main looper, advances its clock (for
     * delayed messages) and gives the network threads real time to answer.
     */
    public void settle(long millis) {
        for (long t = 0; t <= millis; t += 50) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        idle();
    }

    /** Runs the app until the condition holds; false when it never did within the time. */
    public boolean until(BooleanSupplier condition, long millis) {
        for (long t = 0; t <= millis; t += 50) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** The intent of the next activity that the app started, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits for the app to start an activity and brings it up, or hands the intent to the live
     * single-task instance (onNewIntent), as the system would. Returns null when none was started.
     */
    public Activity follow(long millis) {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = nextStarted()) != null, millis);
        return next[0] == null ? null : open(next[0]);
    }

    /** Brings up the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> live = alive.get(name);
        // Only LAUNCH_SINGLE_TASK goes to onNewIntent here. A device also does so for
        // singleInstance, for a singleTop activity on top or for FLAG_ACTIVITY_SINGLE_TOP, and it
        // finishes the activities above a singleTask one, which stay alive here.
        if (live != null && !live.get().isFinishing() && isSingleTask(intent)) {
            live.newIntent(intent);
            live.resume();
            settle(100);
            return live.get();
        }
        try {
            return launch((Class<Activity>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isSingleTask(Intent intent) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Pauses, stops and destroys a live activity, as the system does when the user leaves it for
     * good or its task goes away (Robolectric's finish() alone runs no onDestroy).
     */
    public void close(Activity activity) {
        ActivityController<? extends Activity> live = alive.get(activity.getClass().getName());
        if (live != null && live.get() == activity) {
            activity.finish();
            live.pause().stop().destroy();
            alive.remove(activity.getClass().getName());
        }
        settle(100);
    }

    /** Hands an asset page's event URL to the screen's WebViewClient, as the page's script would. */
    public void pageEvent(WebView webView, String url) {
        // The client's return value is dropped. A device's WebView loads the URL itself when
        // shouldOverrideUrlLoading returns false, but no event URL is loaded here.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        settle(100);
    }

    /**
     * Ends the load of an asset page, as the WebView would: hands onPageFinished to the screen's
     * WebViewClient (Robolectric's WebView loads nothing and reports no page load by itself).
     */
    public void pageFinished(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        settle(300);
    }

    /** The last javascript: URL that the app loaded into a WebView. */
    public static String lastLoaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Clicks the shown view with the given id, as a user's tap would; false when none is shown. */
    public boolean click(View root, int id) {
        View view = shown(root, id);
        if (view == null) {
            return false;
        }
        view.performClick();
        settle(100);
        return true;
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The popup window that the app showed last, or null. */
    public PopupWindow latestPopup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Draws the activity's window, with the popup window on top when one is showing, into
     * target/screens/NAME.png (needs NATIVE graphics).
     */
    public File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        PopupWindow popup = latestPopup();
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView();
            content.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            canvas.save();
            canvas.translate(0, h - content.getMeasuredHeight());
            content.draw(canvas);
            canvas.restore();
        }
        File out = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package com.welsaro.floatingbutton;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app under Robolectric as Android would, from the manifest's
 * MAIN/LAUNCHER activity or from the activity or service named by -Dentry (with the intent action
 * -Daction), follows the activities it starts, prints the screen it ends on and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startProviders(context);
        // frames come with the clock, one each 16 ms as on a phone (see run): a screen whose
        // animation repeats for ever then still lets the looper go idle
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // -Doverlay=true: the user has allowed "display over other apps"
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("overlay"));
        String entry = System.getProperty("entry", "");
        String action = System.getProperty("action", "");
        Intent intent = entry.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(action.isEmpty() ? null : action).setClassName(context, entry);
        Activity activity = null;
        for (int i = 0; intent != null && i < 10; i++) {
            android.content.ComponentName component = intent.resolveActivity(context.getPackageManager());
            if (component == null || !component.getPackageName().equals(context.getPackageName())) {
                // a screen of another app or of the system (settings, a browser): not run here
                System.out.println("asks the system for " + intent);
                break;
            }
            String name = component.getClassName();
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println(name + " is not in the build yet: nothing to start.");
                return;
            }
            System.out.println("started " + name);
            if (Service.class.isAssignableFrom(cls)) {
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            } else {
                activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            }
            // the app may wait a few seconds before it goes on (e.g. the first launch)
            run(10000);
            intent = shadowOf((Application) context).getNextStartedActivity();
        }
        java.util.List<View> windows;
        if (activity != null) {
            windows = java.util.Collections.singletonList(activity.getWindow().getDecorView());
            System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        } else {
            // a service shows its notifications and the windows it puts over other apps
            for (android.app.Notification notification : shadowOf((android.app.NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("notification: " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
            windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                    .extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
            System.out.println(windows.isEmpty() ? "no window" : "screen: windows over other apps");
            if (windows.isEmpty()) {
                return;
            }
        }
        // laid out twice: views that the first layout adds later (pages, list rows) join the second
        for (int pass = 0; pass < 2; pass++) {
            if (pass > 0) {
                run(1000);
            }
            for (View root : windows) {
                // an activity fills the screen; a window over other apps has its own size
                android.view.ViewGroup.LayoutParams params = activity != null ? null : root.getLayoutParams();
                root.measure(spec(1080, params == null ? -1 : params.width), spec(1920, params == null ? -1 : params.height));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        for (View root : windows) {
            printTexts(root);
            android.view.WindowManager.LayoutParams params = activity != null ? null
                    : (android.view.WindowManager.LayoutParams) root.getLayoutParams();
            canvas.save();
            canvas.translate(params == null ? 0 : params.x, params == null ? 0 : params.y);
            root.draw(canvas);
            canvas.restore();
        }
        String png = System.getProperty("app.out", "target") + "/screen.png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    /** Lets the main looper run for the given time, a display frame each 16 ms. */
    private static void run(long millis) {
        for (long time = 0; time < millis; time += 16) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** Creates the manifest's content providers (e.g. WorkManager's start-up), as Android does. */
    public static void startProviders(Context context) throws Exception {
        android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA);
        if (info.providers == null) {
            return;
        }
        for (android.content.pm.ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(
                    Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
    }

    /** MATCH_PARENT (-1) fills the size, WRAP_CONTENT (-2) takes at most it, any other is exact. */
    private static int spec(int size, int layoutSize) {
        return layoutSize == -2 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(layoutSize == -1 ? size : layoutSize, View.MeasureSpec.EXACTLY);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

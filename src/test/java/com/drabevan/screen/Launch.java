package com.drabevan.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the host's part and no more. Robolectric starts the manifest's launcher activity, then each
 * activity that the app starts in turn; every screen reached is written as a PNG under target/screens and its name
 * is printed. Run with {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** Runs the app from its launcher and returns the activities reached, in order. */
    public static List<Activity> run(int maxScreens) throws Exception {
        List<Activity> reached = new ArrayList<>();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (next != null && reached.size() < maxScreens) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            Activity activity = controller.get();
            // The host runs the main looper on, a second at a time, until the screen starts another one.
            for (int second = 0; second < 30 && shadowOf(activity).peekNextStartedActivity() == null; second++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            reached.add(activity);
            System.out.println("Screen " + reached.size() + ": " + type.getName());
            snapshot(activity, new File(dir, reached.size() + "-" + type.getSimpleName() + ".png"));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return reached;
    }

    private static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        run(10);
    }
}

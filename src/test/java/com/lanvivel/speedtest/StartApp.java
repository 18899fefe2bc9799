/*
 * Launches SplashActivity as the launcher would and follows each activity the app starts. Once the
 * app has settled, it draws the last screen and every dialog still showing into one bitmap, saves
 * it as PNG and prints the visible texts. settle turns the main looper in 50 ms steps while
 * background work goes on. printTexts walks the view tree and prints only views that are actually
 * on screen.
 */
package com.lanvivel.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import replacement.ReplacementServer;

/**
 * Runs the app from its launcher activity against the replacement servers, lets it settle, then
 * writes a screenshot of the screen (target/screen.png, or -Dscreen=path) and prints its visible
 * texts. Not part of the test suite: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        // Started before the activity, so the app's first requests find it; it is stopped in
        // finally even if drawing fails.
        ReplacementServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            // follow the activities the app starts, as the system would
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                settle(500);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Intents without a component are not followed.
                if (next != null && next.getComponent() != null) {
                    // The new activity replaces the old one, both as the one watched for further
                    // starts and as the one drawn at the end.
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    end = System.currentTimeMillis() + 5000;
                }
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps the dialogs'
            // transparency over it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(screen);
            // The shadow keeps dialogs once they are shown, so those no longer showing are
            // skipped.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) {
                    continue;
                }
                View window = dialog.getWindow().getDecorView();
                // Before each dialog, everything drawn so far is dimmed with black at alpha 96 of
                // 255.
                canvas.drawColor(Color.argb(96, 0, 0, 0));
                canvas.save();
                // Centres the dialog: with a 480 × 800 screen and a 400 × 300 dialog, it is drawn
                // at (40, 250).
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                // restore drops the translation, so the next dialog is centred from the origin
                // again.
                canvas.restore();
                System.out.println("Dialog:");
                printTexts(window);
            }
            // The path comes from -Dscreen, or else is target/screen.png.
            String path = System.getProperty("screen", "target/screen.png");
            try (OutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + path);
        } finally {
            ReplacementServer.stop();
        }
    }

    /** Runs the UI thread's due work for the given time while background threads go on. */
    private static void settle(long millis) throws InterruptedException {
        // 500 ms makes ten rounds, each with 50 ms of looper time plus a 50 ms real sleep.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // only what is on the screen: pages kept beside the shown one are skipped
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are only whitespace are skipped.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses into the children in index order, depth first.
                printTexts(group.getChildAt(i));
            }
        }
    }
}

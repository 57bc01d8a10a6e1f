/*
 * Follows the app from its launcher activity as a device would, building each newly started
 * activity from its own intent; the last one built becomes the screen reported. The report walks
 * the visible view tree, adds any dialog still showing and the latest toast, then draws the decor
 * view with native graphics into a PNG.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.mochaebike.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: its name doesn't end in Test, so `mvn test` skips it).
 * Does what the phone does: launches the launcher activity, runs the main looper for about
 * 6 s of real time so HTTP answers arrive, opens each activity the app starts, then prints
 * the screen it reaches and saves target/screen.png.
 * Run: stubs/services && mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The loop must finish before anything is printed, since the last activity built is the one
     * reported.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Sixty rounds advance the looper clock by 100 ms, so delayed posts such as a splash delay
        // run, and sleep 100 ms of real time, so answers from background threads can post back.
        // Each round builds at most one started activity; a second intent queued in the same round
        // waits for the next round.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component, such as an implicit view or share intent, is taken
            // off the queue and skipped.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> c =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(c, next).setup().get();
            }
        }
        // Runs whatever the last round left posted for the current clock time, so the reported
        // screen has settled.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }

        // Relies on the decor view having been laid out; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * isShown also checks every ancestor, so a hidden group skips its whole subtree. Buttons and
     * edit fields are TextViews and print too. A view with empty text shows its hint in
     * parentheses, and prints nothing when it has no hint either.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + tv.getText());
            } else if (tv.getHint() != null) {
                System.out.println(view.getClass().getSimpleName() + ": (" + tv.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

/*
 * Each round of the loop builds the activity that an intent names and waits for it to settle. It
 * then reports the activity's texts and picture and acts as a person would on the privacy dialog
 * and the login form. The intent of the next started activity becomes the following screen. The
 * loop sits inside the try, so the stub server stops even when a screen throws.
 */
package com.quaralia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.stub.PlatformServer;
import com.quaralia.workarea.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: runs the stub platform server, launches the manifest's launcher activity under
 * Robolectric, follows where it routes (agreeing to the privacy terms when asked), prints the texts on
 * each screen and writes a PNG of each window (target/start-1.png, start-2.png, ...). Not part of the
 * normal test run:
 * mvn -q test -Dtest=StartApp [-Dlogin=zhangsan:123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The port comes from -Dstub.port, or else the stub's default.
        PlatformServer server = PlatformServer.start(Integer.getInteger("stub.port", PlatformServer.DEFAULT_PORT));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Covers at most three screens, and ends early once no activity was started after a
            // screen.
            for (int screen = 1; intent != null && screen <= 3; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup creates, starts and resumes the activity with the routed intent.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                waitForNextActivity(app);
                System.out.println("Screen " + screen + ": " + type.getName());
                printTexts(activity.getWindow().getDecorView(), "  ");
                // The latest dialog may belong to an earlier screen, hence the isShowing checks.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("  dialog:");
                    printTexts(dialog.getWindow().getDecorView(), "    ");
                }
                writePng(activity.getWindow().getDecorView(), dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null,
                        new File("target/start-" + screen + ".png"));
                // Only a showing dialog that has the agree button counts as the privacy dialog.
                if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_agree_privacy_agreement) != null) {
                    // the person starting the app agrees to the privacy terms, and the start goes on
                    System.out.println("  (agree)");
                    dialog.findViewById(R.id.bt_agree_privacy_agreement).performClick();
                    waitForNextActivity(app);
                }
                String login = System.getProperty("login", "");
                // Without -Dlogin the property is empty and has no colon, so the form is left
                // alone. The password is split with limit 2 so it keeps its colons: "a:b:c" gives
                // user "a" and password "b:c".
                if (activity.findViewById(R.id.btn_login) != null && login.contains(":")) {
                    // -Dlogin=user:password: the person types them, ticks the agreement and logs in
                    System.out.println("  (log in as " + login.split(":")[0] + ")");
                    ((TextView) activity.findViewById(R.id.et_login_account)).setText(login.split(":")[0]);
                    ((TextView) activity.findViewById(R.id.et_login_password)).setText(login.split(":", 2)[1]);
                    activity.findViewById(R.id.iv_agreement).performClick();
                    activity.findViewById(R.id.btn_login).performClick();
                    waitForNextActivity(app);
                }
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
                // Takes and removes the next started activity. Null ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs up to 100 rounds, each advancing 50 ms of looper time and sleeping 20 ms, until an
     * activity start is queued; peek leaves that start queued. It then runs one more looper second
     * so that delayed posts also run.
     */
    private static void waitForNextActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Walks the views depth-first. A view that is not VISIBLE hides its whole subtree, and every
     * level uses the same indent.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static void writePng(View window, View dialog, File out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null) {
            // Dims the window with black at alpha 0x80 (about half), then centres the dialog. For
            // example, a 600 x 400 dialog on a 720 x 1280 window is drawn from (60, 440).
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // Creates the target folder when it is missing.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  screenshot: " + out.getAbsolutePath());
    }
}

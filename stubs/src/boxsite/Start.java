/*
 * The start: plays the device under Robolectric. Starts the box-site stand-in
 * on 127.0.0.1, points the app at it, launches the manifest's launcher
 * activity, follows the activities that the app opens until the screen
 * settles, prints the texts of the visible views and writes a screenshot
 * to target/screen.png.
 */
package boxsite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("boxsite.games", args.length > 0 ? args[0] : "stubs/games");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BoxSite site = new BoxSite(Paths.get(System.getProperty("boxsite.games", "stubs/games")));
        try {
            Device.pointAtThisMachine();
            Activity screen = Device.start();
            System.out.println("started " + screen.getClass().getSimpleName());
            long quiet = System.currentTimeMillis();
            while (System.currentTimeMillis() - quiet < 3000) {
                Device.run(200);
                Intent next = Device.nextStarted();
                if (next == null) {
                    continue;
                }
                quiet = System.currentTimeMillis();
                if (next.getComponent() == null) {
                    // An intent with no component, such as a browser view, is only printed here,
                    // whereas Android would resolve it to an installed app and open that app.
                    System.out.println("opens " + next.getAction() + " " + next.getData());
                } else {
                    // The new activity is built and resumed on its own, and the screen it replaces
                    // is neither paused nor stopped, unlike on Android, where starting an activity
                    // pauses the one in front.
                    screen = Device.open(next);
                    System.out.println("opened " + screen.getClass().getSimpleName());
                }
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            View root = screen.getWindow().getDecorView();
            print(root);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        } finally {
            site.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

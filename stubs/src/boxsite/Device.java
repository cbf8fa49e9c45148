/*
 * Stand-in for the device: Robolectric is the Android host. Points the app's
 * box-site addresses at this machine, starts the manifest's launcher activity,
 * runs the main looper beside the app's threads, and opens the activities
 * that the app starts.
 */
package boxsite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galletro.app.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Device {

    public static void pointAtThisMachine() {
        MainActivity.gamewebsite = "http://127.0.0.1:" + BoxSite.PORT;
        MainActivity.hostname0 = MainActivity.hostname1 = MainActivity.hostname2 = "127.0.0.1";
        MainActivity.hostname3 = MainActivity.hostname4 = "127.0.0.1";
    }

    /** Starts the activity that the manifest names as the launcher, as the home screen would. */
    public static Activity start() {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next intent that the app started, or null. */
    public static Intent nextStarted() {
        // Robolectric only records the intents the app starts and hands them out here, and nothing
        // is launched until open is called, whereas on a device startActivity launches the
        // activity itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper, its clock in step, until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void run(long millis) {
        runUntil(() -> false, millis);
    }
}

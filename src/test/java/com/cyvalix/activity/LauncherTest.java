/*
 * Resolves the app's launcher activity through the package manager, as the manifest declares it,
 * and starts it once with no stored user and once with a userId in default preferences. The first
 * test walks the visible view tree into "Class: text" lines, prints them with the test server's
 * URL and asserts the login fields. It then draws the decor view into a bitmap; NATIVE graphics
 * mode is what lets draw() produce real pixels. The second test only checks which activity is
 * started next and that the launcher finishes.
 */
package com.cyvalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The manifest's launcher opens the login screen, or the dashboard when a userId is stored.
 * Run alone (README), it prints what the login screen shows and writes target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTestBase {

    /**
     * Asks for the ACTION_MAIN / CATEGORY_LAUNCHER activity inside com.cyvalix, so the test
     * follows the manifest instead of naming a class. resolveActivity returns null when nothing
     * matches, and asSubclass throws if the resolved class is not an Activity.
     */
    private Class<? extends Activity> launcher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.cyvalix");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    /**
     * Walks the tree depth-first and skips a hidden view together with its whole subtree. An
     * EditText is a TextView, so it is caught here too, and an empty one is shown by its hint in
     * brackets, e.g. "EditText: [Password]".
     */
    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // getSimpleName gives the concrete class, so the asserts below match only views whose
            // class is exactly EditText or Button.
            out.add(view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launcherShowsLoginFields() throws Exception {
        Activity activity = Robolectric.buildActivity(launcher()).setup().get();
        assertEquals(LoginActivity.class, activity.getClass());

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " (sync server " + server.url() + "):");
        for (String text : texts) System.out.println("  " + text);
        assertTrue(texts.contains("EditText: [User name]"));
        assertTrue(texts.contains("EditText: [Password]"));
        assertTrue(texts.contains("Button: Login"));

        // Sized from the decor view after setup has laid it out; createBitmap throws if either
        // size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream png = new FileOutputStream(new File("target", "login-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void storedUserOpensDashboard() throws Exception {
        // Any stored userId is enough; the launcher then starts the dashboard and finishes itself
        // instead of showing login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("userId", 7).commit();
        Activity activity = Robolectric.buildActivity(launcher()).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

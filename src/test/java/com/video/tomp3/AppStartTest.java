/*
 * Finds the launcher activity declared in the manifest and checks that it is HomeActivity. It then
 * starts that activity at a fixed 360x640 dp screen, with NATIVE graphics so the drawing is real.
 * The visible texts are gathered by walking the view tree, the decor view is drawn into a bitmap
 * and saved as PNG, and the two home buttons and the premium menu item must be visible.
 */
package com.video.tomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.util.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would: resolves the manifest's MAIN/LAUNCHER activity, starts it
 * with MyApplication, prints the texts the screen shows and writes a PNG of it
 * (target/screen.png, or -Dscreen=path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherStartsHomeWithItsButtonsAndPremiumOffer() throws Exception {
        // Confirms that the manifest's application class is the one Robolectric instantiated.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query is limited to this package, and exactly one activity may claim MAIN/LAUNCHER.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // Copies the MAIN intent and targets the resolved component, as a launcher would; NEW_TASK
        // matches a launch from outside the app.
        Intent start = new Intent(main).setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // visible() attaches the window, so the decor view is measured and laid out before
        // getWidth and getHeight are read below.
        Activity activity = Robolectric.buildActivity(HomeActivity.class, start).setup().visible().get();
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows: " + texts);
        // The "screen" system property overrides the output path; the target folder must already
        // exist, or FileOutputStream throws.
        File png = new File(System.getProperty("screen", "target/screen.png"));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button2).getVisibility());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.premium).isVisible());
        assertFalse(texts.isEmpty());
    }

    /**
     * Depth-first and in child order; a view that is INVISIBLE or GONE is skipped along with its
     * whole subtree, and empty texts are left out. Buttons are TextViews, so their labels are
     * collected too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Launches the home screen under Robolectric with HostRule in place and lets queued work finish.
 * It then prints every visible, non-empty text in the window's view tree and draws the decor view
 * into a PNG under target.
 */
package com.norbelor.course;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.course.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the host. Runs the course server stand-in, binds the services,
 * launches MainActivity as Android does, prints the home screen's texts and saves a screenshot.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Rule public HostRule host = new HostRule();

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without settling, the AsyncTasks that MainActivity queued on the rule's paused executor
        // would never run. Texts filled from server replies would then be missing from the output
        // and the screenshot.
        host.settle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view is laid out at the 360x640 dp qualifier size, which gives the bitmap its
        // non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view stops the walk, so no text under it is printed, even from children whose
        // own visibility is VISIBLE.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

/*
 * Robolectric run that builds and shows AC_MAIN and waits until news text has been cached in
 * preferences. It then prints the visible texts and the visible drawer titles and saves the window
 * as a PNG. It asserts nothing: it fails only if waitFor times out or the file cannot be written.
 */
package com.norrovik.almaali;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.norrovik.school.ACTIVITIES.AC_MAIN;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: opens AC_MAIN against the stand-in school server, prints what the screen
 * holds and draws it to target/app-start.png. Not part of the test run (see pom.xml).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        AC_MAIN main = Robolectric.buildActivity(AC_MAIN.class).setup().visible().get();
        // A non-empty REF_LAST_NEWS signals that the first news reply has been stored. settle then
        // gives the other requests 1.5 s to finish.
        waitFor(() -> prefs.getString("REF_LAST_NEWS", "").length() > 0);
        settle();
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen texts: " + texts(screen));
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        // Hidden drawer items are skipped, so the printed list matches what a user sees.
        for (int i = 0; i < drawer.size(); i++)
            if (drawer.getItem(i).isVisible()) items.append(drawer.getItem(i).getTitle()).append(" | ");
        System.out.println("Drawer menu: " + items);
        // The bitmap takes the decor view's laid-out size, which follows the w411dp-h891dp-xxhdpi
        // qualifiers: about 1233 × 2673 px at density 3.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. try-with-resources closes the stream even
        // if compress throws, and the quality of 100 has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }
}

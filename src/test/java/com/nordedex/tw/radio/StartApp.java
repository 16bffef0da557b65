/*
 * Runs the app from LoadingActivity to TabHostActivity with a station playing, then lists the
 * screen's texts and saves a PNG of the window. load returns the Intent that LoadingActivity
 * started, and openTabHost opens the main screen from it. The test waits for the station list to
 * fill before tapping, then polls the screen texts until one starts with the playing label. Native
 * graphics mode and the fixed xxhdpi qualifier make the capture render real pixels at a set size.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import com.nordedex.tw.radio.activity.LoadingActivity;
import com.nordedex.tw.radio.activity.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the stub server, runs LoadingActivity until it opens
 * TabHostActivity, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent next = load();
        System.out.println("LoadingActivity opened " + next.getComponent().getShortClassName());
        TabHostActivity tabHost = openTabHost(next);
        ExpandableListView list = tabHost.findViewById(R.id.radio_list);
        waitFor(10, () -> list.getChildCount() > 0);
        // open the first group and play its first station, so the player bar shows too
        tapStation(tabHost, 0, 0);
        String playing = tabHost.getString(R.string.radio_playing);
        waitFor(20, () -> screen(tabHost).stream().anyMatch(t -> t.startsWith(playing)));
        System.out.println("On screen:");
        for (String text : screen(tabHost)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, and drawing into a Canvas paints the
        // whole window. PNG is lossless, so the quality value of 100 is ignored.
        View root = tabHost.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        // A non-empty file is the only assertion this run makes.
        assertTrue(png.length() > 0);
    }
}

/*
 * Launches the app once against a local ErgastServer and records its first screen. It runs as a
 * Robolectric test on a 360 by 640 dp, xhdpi screen, with native graphics so the drawn bitmap
 * holds real pixels. The one test starts the server, launches MainActivity, and waits for either
 * the drivers' list or its error button. It then prints the rows and writes the screenshot. It
 * does not extend AppTestCase, so no app state is reset and no season is written. It only borrows
 * that class's static helpers, and serves whatever files the data folder already holds.
 */
package com.evdedor.android.formula1elite;

import static com.evdedor.android.formula1elite.AppTestCase.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ergaststub.ErgastServer;

/**
 * The app's start, as its host runs it: the Ergast stand-in on 127.0.0.1 serving stubs/ergast/data,
 * MainActivity launched, the main looper run until the standings arrive, then a screenshot in
 * target/start.png and the rows on screen printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The data folder comes from the ergast.data system property, falling back to
        // stubs/ergast/data relative to the working directory.
        ErgastServer server = startServer(new File(System.getProperty("ergast.data", "stubs/ergast/data")));
        try {
            System.out.println("Ergast stand-in at " + server.getBaseUrl() + ", season " + YEAR);
            MainActivity activity = launch();
            View window = activity.getWindow().getDecorView();
            // Either outcome ends the wait, so an unreachable server still produces a screenshot,
            // of the error state, instead of a timeout.
            waitFor("the drivers' standings", () -> rowCount(window, R.id.recyclerView_drivers) > 0
                    || window.findViewById(R.id.fab_error_driver).getVisibility() == View.VISIBLE);
            idle();
            // The three columns are read from the same laid-out rows, so they line up index by
            // index. Rows below the screen are not printed.
            List<String> positions = column(window, R.id.recyclerView_drivers, R.id.driverPosition);
            List<String> names = column(window, R.id.recyclerView_drivers, R.id.driverName);
            List<String> points = column(window, R.id.recyclerView_drivers, R.id.driverPoints);
            System.out.println("Drivers' standings " + YEAR + ":");
            for (int i = 0; i < names.size(); i++) {
                System.out.println("  " + positions.get(i) + ". " + names.get(i) + "  " + points.get(i));
            }
            // Sized from the decor view after layout. At xhdpi, 360 by 640 dp gives a 720 by 1280
            // pixel image.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // Runs even when the wait times out or drawing fails, so the server is always stopped.
            server.stop();
        }
    }
}

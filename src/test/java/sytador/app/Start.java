/*
 * Starts MainActivity under Robolectric with native graphics, draws its decor view into a bitmap
 * and writes it to target/main-screen.png, printing the path. It asserts nothing, so it fails only
 * if startup or writing throws.
 */
package sytador.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sytador.app.activities.MainActivity;

/**
 * The host's part: starts MainActivity under Robolectric and writes a PNG of its window.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        View window = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
        // The bitmap matches the laid-out window size, with 8 bits per ARGB channel.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the absolute path is
        // printed to show where the file went.
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png);
    }
}

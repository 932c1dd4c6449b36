package ru.cylalio.app;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the replacement shop server and the app from its launcher activity,
 * prints the texts of the first screen and saves it as target/screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRunner app = AppRunner.start();
        System.out.println("Screen: " + app.activity.getClass().getSimpleName());
        for (String text : app.texts()) System.out.println("  " + text);
        File png = new File("target/screen.png");
        app.savePng(png);
        System.out.println("Saved " + png.getAbsolutePath());
        app.stop();
    }
}

package ru.cylalio.app.home;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeScratchTest {
    @Test
    public void run() throws Exception {
        AppRunner app = AppRunner.startSignedIn();
        Activity last = null;
        for (int i = 0; i < 15; i++) {
            app.settle();
            System.out.println("ACT " + i + " " + app.activity + " " + System.currentTimeMillis());
        }
        app.stop();
    }
}

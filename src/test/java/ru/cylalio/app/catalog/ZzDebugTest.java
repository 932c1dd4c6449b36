package ru.cylalio.app.catalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.activity.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ZzDebugTest {
    @Test
    public void run() throws Exception {
        AppRunner app = Screens.startSignedIn();
        MainActivity main = (MainActivity) app.activity;
        System.out.println("D1 " + main + " cur=" + main.getCurrentFragment() + " frags=" + main.getSupportFragmentManager().getFragments() + " state=" + main.getLifecycle().getCurrentState() + " fin=" + main.isFinishing());
        main.openCatalog();
        System.out.println("D2 cur=" + main.getCurrentFragment() + " frags=" + main.getSupportFragmentManager().getFragments());
        app.settle();
        System.out.println("D3 act=" + app.activity + " cur=" + main.getCurrentFragment() + " frags=" + main.getSupportFragmentManager().getFragments() + " texts=" + app.texts());
        for (int i = 0; i < 3; i++) {
            androidx.recyclerview.widget.RecyclerView rv = main.getCurrentFragment().requireView().findViewById(ru.cylalio.app.R.id.recycler);
            System.out.println("D4 count=" + rv.getAdapter().getItemCount() + " vis=" + rv.getVisibility() + " h=" + rv.getHeight() + " children=" + rv.getChildCount()
                + " progress=" + main.getCurrentFragment().requireView().findViewById(ru.cylalio.app.R.id.progress).getVisibility()
                + " parent=" + main.getCurrentFragment().requireView().findViewById(ru.cylalio.app.R.id.parentView).getVisibility()
                + " noconn=" + main.getCurrentFragment().requireView().findViewById(ru.cylalio.app.R.id.noConnectionView).getVisibility()
                + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            app.settle();
        }
        app.stop();
    }
}

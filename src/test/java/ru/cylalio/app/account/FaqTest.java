/*
 * Robolectric test of the FAQ screen, opened from the profile tab's entries on a tall screen.
 * Setup waits for the first question to appear. The test taps questions in the expandable list,
 * finding them by their rows' tags. It then checks by text search that the second tap shows its
 * answer and that the first answer is no longer shown.
 */
package ru.cylalio.app.account;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.FAQFragment;

/** The shop's questions and answers: a question opens its answer, and only one stays open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class FaqTest {

    private AppRunner app;

    @Before
    public void openFaq() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
        Screens.openProfileTab(app);
        Screens.openEntry(app, "Вопросы и ответы");
        Screens.reach(app, FAQFragment.class);
        Screens.showing(app, "Как оформить заказ?");
    }

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void aQuestionOpensItsAnswer() throws Exception {
        Screens.showing(app, "Сколько идёт доставка?");

        tap("Что такое линейка?");
        Screens.until(app, "the answer shown", () -> shows("Линейка — набор размеров одной модели, продаётся целиком."));

        tap("Сколько идёт доставка?");
        Screens.until(app, "the next answer shown", () -> shows("От 2 до 10 дней в зависимости от города."));
        assertFalse(shows("Линейка — набор размеров одной модели, продаётся целиком."));
    }

    /**
     * Uses contains rather than equals, so any shown text that holds the fragment counts, even
     * with more text around it.
     */
    private boolean shows(String part) {
        for (String text : app.texts()) if (text.contains(part)) return true;
        return false;
    }

    /**
     * Looks only at the list's current child views, matching a row by its tag. A question that is
     * not among them is skipped silently, and the caller's wait then fails instead.
     */
    private void tap(String question) throws Exception {
        ExpandableListView list = app.view(R.id.elv_qa);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (question.equals(row.getTag())) {
                // getPositionForView turns the child into the adapter's flat position, which
                // performItemClick needs together with that position's id.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        app.settle();
    }
}

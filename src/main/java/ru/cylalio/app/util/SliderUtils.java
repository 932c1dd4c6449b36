package ru.cylalio.app.util;

import android.content.Context;
import android.os.Bundle;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.cylalio.app.core.model.Action;
import ru.cylalio.app.view.SliderView;

/**
 * Turns a list of Action models into slider views, one per kept action, each carrying its image,
 * type, optional numeric type id and title in a Bundle.
 */
public class SliderUtils {
    public static List<SliderView> formSliderItems(Context context, List<Action> actions) {
        if (actions == null)
            return new ArrayList<>(0);

        // Works on a copy so the shuffle never reorders the caller's list.
        List<Action> actionsCopy = new LinkedList<>(actions);
        // With more than 8 actions only 4 random ones are kept; 10 actions give 4 views, while 8
        // give all 8 in their original order.
        if (actions.size() > 8) {
            Collections.shuffle(actionsCopy);
            actionsCopy = actionsCopy.subList(0, 4);
        }

        List<SliderView> listSliderView = new ArrayList<>(actionsCopy.size());

        for (Action action : actionsCopy) {
            SliderView textSliderView = new SliderView(context);
            textSliderView.image(action.getImage()).setScaleType(BaseSliderView.ScaleType.CenterCrop);

            Bundle b = new Bundle();
            b.putString("type", action.getType());
            if (action.getTypeId() != null) {
                try {
                    // A type id that does not parse as a long is left out of the bundle.
                    b.putLong("type_id", Long.parseLong(action.getTypeId()));
                } catch (Throwable thr) {
                }
            }
            b.putString("title", action.getTitle());
            textSliderView.bundle(b);

            listSliderView.add(textSliderView);
        }

        return listSliderView;
    }
}

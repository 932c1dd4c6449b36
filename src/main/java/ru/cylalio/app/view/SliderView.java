package ru.cylalio.app.view;

import android.content.Context;

import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

/**
 * A slide showing one image; the slider library's default slide does the work.
 */
public class SliderView extends DefaultSliderView {

    public SliderView(Context context) {
        super(context);
    }
}

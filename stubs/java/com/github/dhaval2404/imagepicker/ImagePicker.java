/*
 * Stand-in for the ImagePicker library's ImagePicker (com.github.dhaval2404.imagepicker), which no registry here
 * serves. Written from its caller fragment/chat/detail/ChatDetailActivity.kt, which reads the result in its
 * onActivityResult as a file path (Uri.getPath). ImagePickerActivity beside it does the picking.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts ImagePickerActivity for a result: the system's image picker, whose image comes back to the calling
 * activity's onActivityResult as a file Uri of a JPEG, scaled to fit maxResultSize and compressed to at most
 * compress KB. There is no crop screen: crop() is accepted and the whole image is returned.
 */
public class ImagePicker {

    private static final int REQUEST_CODE = 2404;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private int maxSizeKb;
        private int maxWidth;
        private int maxHeight;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(ImagePickerActivity.EXTRA_MAX_SIZE_KB, maxSizeKb)
                    .putExtra(ImagePickerActivity.EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(ImagePickerActivity.EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}

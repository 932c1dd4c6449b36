/*
 * A full-screen image viewer that pages through a product's images in a ViewPager, starting at a
 * requested page. The left and right arrows move one page at a time, and the close button
 * dismisses the dialog. Two factories build it, one from ProductImage objects and one from an
 * array of image strings, and both return null for null or empty input. The images are held only
 * in a field, so an instance recreated by the system has none and closes itself in onCreateView.
 */
package ru.cylalio.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.adapter.ProductImagesPagerAdapter;
import ru.cylalio.app.core.model.product.ProductImage;

public class ProductImagesDialogFragment extends DialogFragment {

    private ViewPager imagesPager;
    private List<ProductImage> images;
    /**
     * The page to open first. Values that do not fit the list fall back to page 0 in onCreateView.
     */
    private int defaultPosition = 0;

    @Nullable
    public static ProductImagesDialogFragment newInstance(List<ProductImage> images,
                                                          int defaultPosition) {
        if (images != null && !images.isEmpty()) {
            ProductImagesDialogFragment dialogFragment = new ProductImagesDialogFragment();
            dialogFragment.images = images;
            dialogFragment.defaultPosition = defaultPosition;
            return dialogFragment;
        }
        return null;
    }

    @Nullable
    public static ProductImagesDialogFragment newInstance(String[] images, int defaultPosition) {
        if (images != null && images.length != 0) {
            ProductImagesDialogFragment dialogFragment = new ProductImagesDialogFragment();

            List<ProductImage> productImages = new ArrayList<>();
            for (int i = 0; i < images.length; i++) {
                ProductImage productImage = new ProductImage();
                productImage.setId((long)i);
                productImage.setImage(images[i]);
                productImages.add(productImage);
            }

            dialogFragment.images = productImages;
            dialogFragment.defaultPosition = defaultPosition;
            return dialogFragment;
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogFullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // The window exists only after the dialog is created, so the full-screen size and the
            // animation are set in onStart.
            window.setWindowAnimations(R.style.dialogFragmentAnimation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The system rebuilds the dialog without its images, and then it closes.
        if (images == null) {
            dismiss();
            return null;
        }
        View v = inflater.inflate(R.layout.dialog_product_detail_images, container, false);
        imagesPager = v.findViewById(R.id.dialog_product_detail_images_pager);

        ProductImagesPagerAdapter pagerAdapter = new ProductImagesPagerAdapter(getActivity(),
                images);
        imagesPager.setAdapter(pagerAdapter);

        // A position of 5 with 3 images is out of range, as is any negative one, so the pager
        // opens at page 0 in both cases.
        if (defaultPosition > 0 && defaultPosition < images.size()) {
            imagesPager.setCurrentItem(defaultPosition);
        } else {
            imagesPager.setCurrentItem(0);
        }

        ImageView imageLeft = v.findViewById(R.id.dialog_product_detail_images_left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int currentItem = imagesPager.getCurrentItem();
                // ViewPager clamps the index to its page range, so tapping left on the first page,
                // or right on the last, stays where it is.
                imagesPager.setCurrentItem(currentItem - 1, true);
            }
        });

        ImageView imageRight = v.findViewById(R.id.dialog_product_detail_images_right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int currentItem = imagesPager.getCurrentItem();
                imagesPager.setCurrentItem(currentItem + 1, true);
            }
        });

        Button pagerClose = v.findViewById(R.id.pager_close);
        pagerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}

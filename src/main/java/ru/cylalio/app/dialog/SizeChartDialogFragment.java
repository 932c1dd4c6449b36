/*
 * Shows a category's size chart, stored as HTML, in a full-screen dialog with a close control.
 * newInstance hands over the CategoryDetails, onStart stretches the dialog window to the whole
 * screen and sets its animation, and onCreateView loads the chart markup into a WebView.
 */
package ru.cylalio.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.category.CategoryDetails;
import ru.cylalio.app.listener.OnSingleClickListener;

public class SizeChartDialogFragment extends DialogFragment {

    private CategoryDetails categoryDetails;

    /**
     * The details are kept in a plain field rather than in the arguments bundle. onCreateView
     * dereferences the field, so it must be set through this factory; the system rebuilds the
     * dialog without it, and then it closes.
     */
    public static SizeChartDialogFragment newInstance(CategoryDetails categoryDetails) {

        SizeChartDialogFragment sizeChartDialogFragment = new SizeChartDialogFragment();
        sizeChartDialogFragment.categoryDetails = categoryDetails;

        return sizeChartDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogFullscreen);
    }

    @Override
    public void onStart() {

        super.onStart();

        Dialog dialog = getDialog();

        // getDialog() is null when the fragment is not shown as a dialog, so the window is sized
        // only when one exists.
        if (dialog != null) {

            Window window = dialog.getWindow();
            // Done in onStart because the dialog's window exists by then; MATCH_PARENT in both
            // directions replaces the size the theme would give it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setWindowAnimations(R.style.alertDialogAnimation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (categoryDetails == null) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.size_chart_dialog, container, false);
        WebView webView = rootView.findViewById(R.id.webViewSizeChart);
        rootView
                .findViewById(R.id.payment_dialog_close)
                .setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {

                        dismiss();
                    }
                });

        // Scripts in the chart HTML are not run; only markup and styles are rendered.
        webView.getSettings().setJavaScriptEnabled(false);
        // A missing chart loads an empty page instead of failing, and the text is read as UTF-8
        // HTML.
        webView.loadDataWithBaseURL("", categoryDetails.getSizeChart() != null ? categoryDetails.getSizeChart() : "", "text/html", "UTF-8", "");

        return rootView;
    }
}

/*
 * A full-screen dialog where the user picks product filters and a list view type. The chosen
 * price, color, size and extra parameters live in static fields, so they outlive each dialog
 * instance and are shared with any other code that writes them. Apply turns those fields into a
 * filter string with buildFilterUrl and hands it to the listener. Cancel clears the fields first
 * and then reports the cleared result. Colors are picked in a child SelectColorDialogFragment
 * opened from the recycler adapter. The three view-type containers save the chosen index through
 * StorageUtils and tell the listener.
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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cylalio.app.R;
import ru.cylalio.app.adapter.FilterRecyclerAdapter;
import ru.cylalio.app.core.model.category.filter.Filter;
import ru.cylalio.app.core.model.product.ProductColor;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.util.RecyclerMarginDecorator;

public class FilterDialogFragment extends DialogFragment {

    /**
     * -1 means nothing chosen yet. cleanSelectedColors sets 0 instead, and buildFilterUrl leaves
     * the color slot empty for both.
     */
    public static long selectedColor = -1;
    /**
     * An empty string means no price is chosen, and buildFilterUrl then leaves the price slot
     * empty.
     */
    public static String selectedPrice = "";
    /**
     * An empty string means no size is chosen, and the size slot stays empty.
     */
    public static String selectedSize = "";
    public static Map<String, String> filterParams = new HashMap<>(); //key - id, values - split by "-" and joined
    public static int selectedColorPositionId = -1;

    /**
     * Holds the full list of colors chosen in the picker. It is passed to the listener and the
     * adapter, while only the first color's id goes into selectedColor.
     */
    private List<ProductColor> selectedColors = new ArrayList<>();
    private FilterDialogInterface filterDialogInterface;
    private Filter.Options filterOptions;
    private RecyclerView filterRecycler;
    private FilterRecyclerAdapter filterRecyclerAdapter;
    private ArrayList<LinearLayout> viewFilters;
    private ArrayList<ImageView> viewFilterIVs;

    /**
     * These two arrays are indexed by the same position as viewFilters and viewFilterIVs, so entry
     * i is the image for container i.
     */
    private int[] viewFilterSelectedImages = new int[]{R.drawable.second_on, R.drawable.first_on, R.drawable.third_on};
    private int[] viewFilterUnselectedImages = new int[]{R.drawable.second_off, R.drawable.first_off, R.drawable.third_off};

    SelectColorDialogFragment selectColorDialogFragment;

    public void setSelectedColors(List<ProductColor> selectedColors) {
        this.selectedColors = selectedColors;
    }

    /**
     * Returns null when listener is null, so callers must check the result. Options and listener
     * are kept in plain fields rather than arguments, which is why onCreateView closes a recreated
     * instance.
     */
    public static FilterDialogFragment newInstance(Filter.Options filterOptions,
                                                   FilterDialogInterface listener) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        if (listener != null) {
            fragment.filterOptions = filterOptions;
            fragment.filterDialogInterface = listener;
            return fragment;
        }
        return null;
    }

    /**
     * Joins the values with "-" and stores them under the key, replacing any earlier value. For
     * example, key "brand" with [3, 7, 9] stores "3-7-9". A null or blank key, or a null or empty
     * list, is ignored and leaves the map unchanged.
     */
    public static void addFilterParams(String key, List<Long> values) {
        if (key != null && !key.trim().isEmpty() && values != null && !values.isEmpty()) {
            String val = "";
            for (int i = 0; i < values.size(); i++) {
                if (i == 0) {
                    val = String.valueOf(values.get(i));
                }
                if (i > 0) {
                    val += "-" + String.valueOf(values.get(i));
                }
            }
            filterParams.put(key, val);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, for the fullscreen theme to
        // apply.
        setStyle(STYLE_NO_TITLE, R.style.dialogFullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The window exists only after the dialog is created, so the full-screen size and the
            // animation are set in onStart.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setWindowAnimations(R.style.alertDialogAnimation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The system rebuilds the dialog without its listener and options, and then it closes.
        if (filterDialogInterface == null) {
            dismiss();
            return null;
        }
        View v = inflater.inflate(R.layout.dialog_filters, container, false);
        prepareFilterRecycler(v);

        Button filterBtnApply = v.findViewById(R.id.filter_btn_apply);
        filterBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply sends whatever the static fields hold right now, including values left
                // over from earlier dialogs.
                String filterUrl = buildFilterUrl();
                filterDialogInterface.onFilterSelected(filterUrl, selectedPrice, selectedColor, selectedSize, selectedColors);
                dismiss();
            }
        });

        Button filterBtnCancel = v.findViewById(R.id.filter_btn_cancel);
        filterBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When options are present, the static selections are reset and the listener gets
                // the bare string "filter-color--size--price-". The selectedColors list is passed
                // as it stands.
                if (filterOptions != null) {
                    selectedPrice = "";
                    selectedColor = -1;
                    selectedSize = "";
                    filterParams.clear();
                    String filterUrl = buildFilterUrl();
                    filterDialogInterface.onFilterSelected(filterUrl, selectedPrice, selectedColor, selectedSize, selectedColors);
                }
                // The listener is told about the cancel whether or not options were present.
                filterDialogInterface.onFilterCancelled();
                dismiss();
            }
        });

        viewFilters = new ArrayList<>();
        viewFilters.add(v.findViewById(R.id.first_view_container));
        viewFilters.add(v.findViewById(R.id.second_view_container));
        viewFilters.add(v.findViewById(R.id.third_view_container));

        viewFilterIVs = new ArrayList<>();
        viewFilterIVs.add(v.findViewById(R.id.iv_first_mode));
        viewFilterIVs.add(v.findViewById(R.id.iv_second_mode));
        viewFilterIVs.add(v.findViewById(R.id.iv_third_mode));

        for (int i = 0; i < viewFilters.size(); i++) {
            // The index is copied into a final local so each anonymous listener keeps its own
            // position, 0 to 2.
            final int finalI = i;
            viewFilters.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StorageUtils.me(requireContext()).saveViewType(finalI, requireContext());
                    filterDialogInterface.viewFilterSelected(finalI);
                    // Redraws all three containers so that only the clicked one looks selected.
                    setupViewTypeButtons();
                }
            });

            setupViewTypeButtons();
        }

        return v;
    }

    /**
     * Compares the stored view type with each position. The matching one gets the selected
     * background and image, and the rest get the unselected ones. A stored value outside 0 to 2
     * leaves all three unselected.
     */
    private void setupViewTypeButtons() {
        int selectedViewType = StorageUtils.me(requireContext()).getViewType();
        for (int i = 0; i < viewFilters.size(); i++) {
            if (i == selectedViewType) {
                viewFilters.get(i).setBackgroundResource(R.drawable.filter_view_bg);
                viewFilterIVs.get(i).setImageResource(viewFilterSelectedImages[i]);
            } else {
                viewFilters.get(i).setBackgroundResource(R.drawable.filter_view_bg_unselect);
                viewFilterIVs.get(i).setImageResource(viewFilterUnselectedImages[i]);
            }
        }
    }

    private void prepareFilterRecycler(View v) {
        filterRecycler = v.findViewById(R.id.filter_recycler);
        filterRecycler.addItemDecoration(new RecyclerMarginDecorator(getActivity(), RecyclerMarginDecorator.ORIENTATION.VERTICAL));
        filterRecycler.setItemAnimator(new DefaultItemAnimator());
        filterRecycler.setHasFixedSize(true);
        filterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        filterRecyclerAdapter = new FilterRecyclerAdapter(getActivity(), filterOptions);
        filterRecyclerAdapter.setSelectColorInterface(new FilterRecyclerAdapter.SelectColorInterface() {
            @Override
            public void openSelectColorFragment() {
                // A new picker is built on every open, with the colors from filterOptions.
                selectColorDialogFragment = new SelectColorDialogFragment(filterOptions.getColors(),
                        new SelectColorDialogFragment.SelectColorDialogListener() {
                            @Override
                            public void applySelectedColors(List<ProductColor> selectedColors) {
                                // Only the first chosen color's id goes into the URL's color slot,
                                // while the whole list is kept for the adapter and listener.
                                selectedColor = selectedColors.get(0).getId();
                                // The qualified name is needed because the parameter shadows the
                                // field.
                                FilterDialogFragment.this.selectedColors = selectedColors;
                                filterRecyclerAdapter.setSelectedColors(selectedColors);
                                filterRecyclerAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void cleanSelectedColors(List<ProductColor> colors) {
                                // Zero leaves the color slot empty like -1 does, and the list is
                                // replaced by the one the picker passes back.
                                selectedColor = 0L;
                                selectedColors = colors;
                                filterRecyclerAdapter.setSelectedColors(selectedColors);
                                filterRecyclerAdapter.notifyDataSetChanged();
                            }
                        });
                // The picker is handed the colors chosen earlier, if any.
                if (!selectedColors.isEmpty()) {
                    selectColorDialogFragment.setSelectedColors(selectedColors);
                }
                // The child fragment manager ties the picker to this dialog rather than to the
                // activity.
                selectColorDialogFragment.show(getChildFragmentManager(), SelectColorDialogFragment.class.getName());
            }
        });

        // Colors set through setSelectedColors before the view was created are handed to the
        // adapter here.
        if (!selectedColors.isEmpty()) {
            filterRecyclerAdapter.setSelectedColors(selectedColors);
        }

        filterRecycler.setAdapter(filterRecyclerAdapter);
    }

    //Example: filter-color-{id}-size-{id}-price-{id1-idN}-{key}-{id1-idN}
    private String buildFilterUrl() {
        // The ternaries mix long and String, so each becomes an Object for %s. With color 12,
        // empty size, price "100-500" and filterParams {"brand": "3-7"}, the result is
        // "filter-color-12-size--price-100-500-brand-3-7". HashMap iteration order is unspecified,
        // so extra segments may come in any order.
        String filterUrl = String.format("filter-color-%s-size-%s-price-%s",
                (selectedColor > 0) ? selectedColor : "",
                (!selectedSize.isEmpty()) ? selectedSize : "",
                (!selectedPrice.isEmpty()) ? selectedPrice : "");
        for (Map.Entry<String, String> entry : filterParams.entrySet()) {
            filterUrl += "-" + entry.getKey() + "-" + entry.getValue();
        }
        return filterUrl;
    }

    public interface FilterDialogInterface {
        void onFilterSelected(String filterUrl, String price, long selectedColor, String selectedSize,
                              List<ProductColor> selectedColors);
        void onFilterCancelled();
        void viewFilterSelected(int adapterViewType);
    }
}

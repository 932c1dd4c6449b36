/*
 * Shows a full-screen, searchable list of product colors in which the user ticks colors and then
 * applies or clears them. The caller passes the colors and a SelectColorDialogListener through the
 * two-argument constructor, and may call setSelectedColors before the view is created to preselect
 * some. SelectColorAdapter reports each change of the selection through a callback. That callback
 * toggles the clean and apply controls and replaces selectedColors. Apply hands that list to the
 * listener and closes, clean empties it and tells both the adapter and the listener, and typing in
 * the search bar filters the adapter.
 */
package ru.cylalio.app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.adapter.SelectColorAdapter;
import ru.cylalio.app.core.model.product.ProductColor;
import ru.cylalio.app.searchbar.SearchBar;

public class SelectColorDialogFragment extends DialogFragment {

    RecyclerView recyclerView;
    TextView clean;
    LinearLayout apply;
    ImageView goBack;
    SelectColorAdapter selectColorAdapter;
    SearchBar searchBar;
    /**
     * Starts as an empty list, so the emptiness check in onCreateView works when setSelectedColors
     * is never called; it must not be set to null.
     */
    List<ProductColor> selectedColors = new ArrayList<>();
    List<ProductColor> colors;
    SelectColorDialogListener selectColorDialogListener;
    public SelectColorDialogFragment(){
    }
    public SelectColorDialogFragment(List<ProductColor> colors,SelectColorDialogListener selectColorDialogListener){
        this.colors = colors;
        this.selectColorDialogListener = selectColorDialogListener;
    }
    /**
     * Takes effect on screen only if called before onCreateView, which reads the list once to
     * preselect; later calls change what apply sends but not what the adapter shows.
     */
    public void setSelectedColors(List<ProductColor> selectedColors){
        this.selectedColors = selectedColors;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The system rebuilds the dialog without its colors and listener, and then it closes.
        if (selectColorDialogListener == null) {
            dismiss();
            return null;
        }
        View v = inflater.inflate(R.layout.dialog_select_color,container,false);
        recyclerView = v.findViewById(R.id.rv_select_color);
        clean = v.findViewById(R.id.tv_clean);
        apply = v.findViewById(R.id.apply_cont);
        goBack = v.findViewById(R.id.iv_go_back);
        searchBar = v.findViewById(R.id.search_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The lambda's parameter shadows the field; the field is overwritten with whatever list
        // the adapter reports, so apply sends the adapter's latest selection.
        selectColorAdapter = new SelectColorAdapter(colors, selectedColors -> {
            if (selectedColors.isEmpty()) {
                // INVISIBLE keeps the clean label's space in the layout, while GONE removes the
                // apply bar entirely.
                clean.setVisibility(View.INVISIBLE);
                apply.setVisibility(View.GONE);
            } else {
                clean.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
            }
            SelectColorDialogFragment.this.selectedColors = selectedColors;
        });
        // With an empty list the adapter is not told and both controls keep the visibility the
        // layout gives them.
        if(!selectedColors.isEmpty()){
            selectColorAdapter.setSelectedColors(selectedColors);
            clean.setVisibility(View.VISIBLE);
            apply.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(selectColorAdapter);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColorDialogListener.applySelectedColors(selectedColors);
                dismiss();
            }
        });
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear() empties the list object itself, which is the one last reported by the
                // adapter or given to setSelectedColors, and that same empty list then goes to the
                // adapter and the listener.
                selectedColors.clear();
                selectColorAdapter.setSelectedColors(selectedColors);
                selectColorDialogListener.cleanSelectedColors(selectedColors);
                clean.setVisibility(View.INVISIBLE);
                apply.setVisibility(View.GONE);
            }
        });
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        searchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change filters by the whole current query, not only by the edited
                // part.
                selectColorAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        return v;
    }

    public void setColors(List<ProductColor> colors){
        this.colors = colors;
    }

    /**
     * Package-private, so only classes in this package can implement it; cleanSelectedColors
     * receives the emptied list.
     */
    interface SelectColorDialogListener{
        void cleanSelectedColors(List<ProductColor> colors);
        void applySelectedColors(List<ProductColor> colors);
    }
}

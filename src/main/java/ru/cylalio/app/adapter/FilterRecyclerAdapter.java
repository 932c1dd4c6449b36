/*
 * Builds the rows of a filter screen in a RecyclerView: a color row, a size range row, a price
 * range row and, when the options carry attributes, one row holding an expandable list of custom
 * attributes. getItemViewType fixes the row kind by position, onCreateViewHolder inflates one
 * layout per kind, and onBindViewHolder fills it from the Filter.Options passed to the
 * constructor. User choices are not written back into the options but into static fields of
 * FilterDialogFragment (selectedColor, selectedSize, selectedPrice) and through its
 * addFilterParams, so the dialog reads the result from there. The selectedColors list is shared
 * with callers through its getter and setter and decides which color container is shown.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.dto.filter.FilterTypeRange;
import ru.cylalio.app.core.model.category.filter.Attribute;
import ru.cylalio.app.core.model.category.filter.AttributeItem;
import ru.cylalio.app.core.model.category.filter.Filter;
import ru.cylalio.app.core.model.product.ProductColor;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.dialog.FilterDialogFragment;
import ru.cylalio.app.view.RangeSeekBar;

public class FilterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final int TYPE_ITEM_COLOR = 0;
  private static final int TYPE_ITEM_SIZE = 1;
  private static final int TYPE_ITEM_PRICE = 2;
  private static final int TYPE_ITEM_CUSTOM = 3;
  private static String[] sizeSelectedValues = new String[2];
  private Filter.Options filterOptions = null;
  /**
   * Index of the color whose id matches FilterDialogFragment.selectedColorPositionId, found while
   * binding the color row; -1 means no match was found, so the spinner keeps its default
   * selection.
   */
  private int selectedColorPosition = -1;
  private static long colorSelectedValue;
  private final Context context;

  /**
   * Spinner of the most recently bound color row; getSelectionColor reads it and returns 0 while
   * it is still null.
   */
  public Spinner colorSpinner;

  /**
   * Color id that stands for "no color": choosing it in the spinner stores -1 in
   * FilterDialogFragment.selectedColor instead of the id.
   */
  private static final long DEFAULT_ID = -131;

  /**
   * Handed to the color row on each bind and may be null; every click handler there checks for
   * null before calling it.
   */
  private SelectColorInterface selectColorInterface;
  private LayoutInflater layoutInflater;

  public FilterRecyclerAdapter(
      Context context,
      Filter.Options filterOptions
  ) {
    this.context = context;
    this.filterOptions = filterOptions;
  }

  /**
   * The setter keeps the caller's list itself, and the clean action clears this same list in
   * place, so a list given to setSelectedColors is emptied as well.
   */
  private List<ProductColor> selectedColors = new ArrayList<>();

  public List<ProductColor> getSelectedColors() {
    return selectedColors;
  }

  public void setSelectedColors(List<ProductColor> selectedColors) {
    this.selectedColors = selectedColors;
  }


  /**
   * Example: with attributes null or empty the count is 3 (color, size, price); with any non-empty
   * list it is 4, and that single fourth row shows all attributes. filterOptions must not be null
   * here.
   */
  @Override
  public int getItemCount() {
    // color (all) +  seek bars (price + size) + custom filters (1, if exist) or at least
    // 0 stands for no custom filters
    return 3 + (filterOptions.getAttributes() != null
        && !filterOptions.getAttributes().isEmpty()
        ? 1
        : 0
    );
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Created once from the first parent's context and reused for every later row.
    if (layoutInflater == null) {
      layoutInflater = LayoutInflater.from(parent.getContext());
    }
    if (viewType == TYPE_ITEM_COLOR) {
      View view = layoutInflater.inflate(R.layout.list_item_filter_color, parent, false);
      return new ViewHolderColor(view, context);
    } else if (viewType == TYPE_ITEM_SIZE) {
      View view = layoutInflater.inflate(R.layout.list_item_filter_size, parent, false);
      return new ViewHolderSize(view);
    } else if (viewType == TYPE_ITEM_PRICE) {
      View view = layoutInflater.inflate(R.layout.list_item_filter_price, parent, false);
      return new ViewHolderPrice(view);
    } else {
      View view = layoutInflater.inflate(R.layout.list_item_filter_custom, parent, false);
      return new ViewHolderCustom(view);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ViewHolderColor) {
      ViewHolderColor viewHolderColor = (ViewHolderColor) holder;
      // This list is used both to fill the spinner and, by position, in the selection listener
      // below, so a spinner position is read as an index into it.
      List<ProductColor> filterProductColors = filterOptions.getColors();
      viewHolderColor.bindContent(filterProductColors, selectColorInterface);
      viewHolderColor.colorName.setText("\u0426\u0432\u0435\u0442");
      viewHolderColor.colorSpinnerAdapter =
          new FilterColorSpinnerAdapter(context, filterProductColors);
      int index = 0;
      // Records the index of the color whose id equals
      // FilterDialogFragment.selectedColorPositionId; if several match, the last one wins.
      for (ProductColor productColor : filterProductColors) {
        if (productColor.getId() == FilterDialogFragment.selectedColorPositionId) {
          selectedColorPosition = index;
        }
        viewHolderColor.colorSpinnerAdapter.add(productColor);
        index++;
      }
      viewHolderColor.colorSpinnerAdapter.setDropDownViewResource(
          android.R.layout.simple_spinner_dropdown_item);
      viewHolderColor.colorSpinner.setAdapter(viewHolderColor.colorSpinnerAdapter);
      colorSpinner = viewHolderColor.colorSpinner;

      viewHolderColor.colorSpinner.setOnItemSelectedListener(
          new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // Example: choosing a color with id 7 stores 7; choosing the entry whose id is
          // DEFAULT_ID stores -1.
          if (filterProductColors.get(position).getId() != DEFAULT_ID) {
            FilterDialogFragment.selectedColor = filterProductColors.get(position).getId();
          } else {
            FilterDialogFragment.selectedColor = -1L;
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });

      // Restores the earlier choice after the adapter and listener are in place; with no match the
      // spinner stays at its first entry.
      if (selectedColorPosition != -1) {
        viewHolderColor.colorSpinner.setSelection(selectedColorPosition);
      }

      // An empty selectedColors shows the first container with the spinner; otherwise the second
      // container shows the chosen colors in a horizontal list.
      if (selectedColors.isEmpty()) {
        viewHolderColor.firstContainer.setVisibility(View.VISIBLE);
        viewHolderColor.secondContainer.setVisibility(View.GONE);
      } else {
        viewHolderColor.firstContainer.setVisibility(View.GONE);
        viewHolderColor.secondContainer.setVisibility(View.VISIBLE);
        ShowSelectedColorsAdapter showSelectedColorsAdapter =
            new ShowSelectedColorsAdapter(selectedColors);
        viewHolderColor.rvSelectedColors.setLayoutManager(
            new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        viewHolderColor.rvSelectedColors.setAdapter(showSelectedColorsAdapter);
      }

      viewHolderColor.clean.setOnClickListener(
          new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Clearing and then rebinding every row switches the color row back to the first
          // container on the next bind.
          selectedColors.clear();
          notifyDataSetChanged();
        }
      });
    } else if (holder instanceof ViewHolderSize) {
      ViewHolderSize viewHolderSize = (ViewHolderSize) holder;
      viewHolderSize.sizeRangeName.setText("\u0420\u0430\u0437\u043c\u0435\u0440");
      // A fresh FilterTypeRange per bind holds the bounds and the current selection; the empty
      // title means no unit is printed after the size values.
      final FilterTypeRange filterTypeRange = new FilterTypeRange();
      filterTypeRange.setRangeTitle("");
      // getSizes() holds min and max as text at indexes 0 and 1; they are parsed to int, so
      // non-numeric text throws NumberFormatException.
      filterTypeRange.setMin(Integer.parseInt(filterOptions.getSizes()[0]));
      filterTypeRange.setMax(Integer.parseInt(filterOptions.getSizes()[1]));

      // A new bar is built on every bind; removeAllViews before addView keeps a single bar in the
      // layout when the holder is reused.
      RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<Integer>(context);
      rangeSeekBar.setRangeValues(Integer.valueOf(filterOptions.getSizes()[0]),
          Integer.valueOf(filterOptions.getSizes()[1]));
      // Makes the listener fire during a drag, so the result text updates live.
      rangeSeekBar.setNotifyWhileDragging(true);
      viewHolderSize.sizeSeekBarLayout.removeAllViews();
      viewHolderSize.sizeSeekBarLayout.addView(rangeSeekBar);

      // Set initial range values for the RangeSeekBar
      if (filterOptions.getSelectedMinSize() >= 0
          || filterOptions.getSelectedMaxSize() > 0) {
        // The stored pair is used when the stored min is >= 0 or the stored max is > 0; e.g. min
        // 0, max 0 still uses 0-0, while min -1, max -1 falls back to the full range.
        filterTypeRange.setSelectedMin(filterOptions.getSelectedMinSize());
        filterTypeRange.setSelectedMax(filterOptions.getSelectedMaxSize());
      } else {
        filterTypeRange.setSelectedMin(filterTypeRange.getMin());
        filterTypeRange.setSelectedMax(filterTypeRange.getMax());
      }

      rangeSeekBar.setSelectedMinValue(filterTypeRange.getSelectedMin());
      rangeSeekBar.setSelectedMaxValue(filterTypeRange.getSelectedMax());

      // The size row reuses the price range format string, filled with min, title, max and title
      // in that order.
      viewHolderSize.sizeRangeResult.setText(
          context.getString(
              R.string.format_price_range,
              filterTypeRange.getSelectedMin(),
              filterTypeRange.getRangeTitle(),
              filterTypeRange.getSelectedMax(),
              filterTypeRange.getRangeTitle()
          )
      );

      // Set RangeSeekBar values change listener
      rangeSeekBar.setOnRangeSeekBarChangeListener(
          new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(
            RangeSeekBar<?> rangeSeekBar,
            Integer minValue,
            Integer maxValue
        ) {
          viewHolderSize.sizeRangeResult.setText(
              context.getString(
                  R.string.format_price_range,
                  minValue,
                  filterTypeRange.getRangeTitle(),
                  maxValue,
                  filterTypeRange.getRangeTitle()
              )
          );
          filterTypeRange.setSelectedMin(minValue);
          filterTypeRange.setSelectedMax(maxValue);
          // Stored as "min-max", e.g. 38 and 44 give "38-44"; it is only written when the bar
          // changes, so an untouched bar leaves the earlier value in place.
          FilterDialogFragment.selectedSize = minValue + "-" + maxValue;
        }
      });
    } else if (holder instanceof ViewHolderPrice) {
      ViewHolderPrice viewHolderPrice = (ViewHolderPrice) holder;
      viewHolderPrice.priceRangeName.setText("\u0426\u0435\u043d\u0430");
      final FilterTypeRange filterTypeRange = new FilterTypeRange();
      // The currency name from Configs is the title printed after each price value.
      filterTypeRange.setRangeTitle(Configs.me().getString(Configs.ConfigParameters.CURRENCY_NAME));
      // getPrices() supplies integer bounds at indexes 0 and 1, so, unlike sizes, no parsing
      // happens here.
      filterTypeRange.setMin(filterOptions.getPrices()[0]);
      filterTypeRange.setMax(filterOptions.getPrices()[1]);

      RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<Integer>(context);
      rangeSeekBar.setRangeValues(filterOptions.getPrices()[0], filterOptions.getPrices()[1]);
      rangeSeekBar.setNotifyWhileDragging(true);
      viewHolderPrice.priceSeekBarLayout.removeAllViews();
      viewHolderPrice.priceSeekBarLayout.addView(rangeSeekBar);

      // Set initial range values for the RangeSeekBar
      if (filterOptions.getSelectedMinPrice() >= 0
          || filterOptions.getSelectedMaxPrice() > 0) {
        // Same rule as for sizes: a stored min >= 0 or a stored max > 0 selects the stored pair,
        // otherwise the full range is used.
        filterTypeRange.setSelectedMin(filterOptions.getSelectedMinPrice());
        filterTypeRange.setSelectedMax(filterOptions.getSelectedMaxPrice());
      } else {
        filterTypeRange.setSelectedMin(filterTypeRange.getMin());
        filterTypeRange.setSelectedMax(filterTypeRange.getMax());
      }

      rangeSeekBar.setSelectedMinValue(filterTypeRange.getSelectedMin());
      rangeSeekBar.setSelectedMaxValue(filterTypeRange.getSelectedMax());

      viewHolderPrice.priceRangeResult.setText(
          context.getString(
              R.string.format_price_range,
              filterTypeRange.getSelectedMin(),
              filterTypeRange.getRangeTitle(),
              filterTypeRange.getSelectedMax(),
              filterTypeRange.getRangeTitle()
          )
      );

      // Set RangeSeekBar values change listener
      rangeSeekBar.setOnRangeSeekBarChangeListener(
          new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(
            RangeSeekBar<?> rangeSeekBar,
            Integer minValue,
            Integer maxValue
        ) {
          viewHolderPrice.priceRangeResult.setText(
              context.getString(
                  R.string.format_price_range,
                  minValue,
                  filterTypeRange.getRangeTitle(),
                  maxValue,
                  filterTypeRange.getRangeTitle()
              )
          );
          filterTypeRange.setSelectedMin(minValue);
          filterTypeRange.setSelectedMax(maxValue);
          // Stored as "min-max", e.g. 100 and 500 give "100-500", and only when the bar changes.
          FilterDialogFragment.selectedPrice = minValue + "-" + maxValue;
        }
      });
    } else if (holder instanceof ViewHolderCustom) {
      ViewHolderCustom viewHolderCustom = (ViewHolderCustom) holder;
      final List<Attribute> attributes = filterOptions.getAttributes();
      // The adapter receives the list view itself as well as the attributes.
      FilterCustomAdapter listAdapter = new FilterCustomAdapter(
          context,
          attributes,
          viewHolderCustom.lvCustomFilters
      );
      viewHolderCustom.lvCustomFilters.setAdapter(listAdapter);

      viewHolderCustom.lvCustomFilters.setOnChildClickListener(
          new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
             int childPosition, long id) {
          // The check mark is toggled first, and its new state then decides whether the item text
          // is added to or removed from the attribute's selection.
          CheckedTextView checkedTextView = v.findViewById(
              R.id.list_item_text_child);
          checkedTextView.toggle();

          // update category title with all selected attributes separated by comma
          View groupView = viewHolderCustom.lvCustomFilters.findViewWithTag(
              attributes.get(groupPosition).getName());
          // The group header is looked up by a tag equal to the attribute name; if it is not found
          // or lacks the text view, the check mark stays toggled but the selection and filter
          // params are left unchanged.
          if (groupView != null) {
            TextView tvSubscriptions = groupView.findViewById(R.id.list_item_text_subscriptions);
            if (tvSubscriptions != null) {
              Attribute attribute = attributes.get(groupPosition);
              if (checkedTextView.isChecked()) {
                attribute.selection.add(checkedTextView.getText().toString());
              } else {
                attribute.selection.remove(checkedTextView.getText().toString());
              }
              // list into string
              tvSubscriptions.setText(attribute.selection.toString());
              // Maps the selected names back to ids by matching item names; e.g. selection [S, M]
              // with items S(1), M(2), L(3) gives [1, 2], and items sharing a name add all of
              // their ids.
              List<Long> selectedIds = new ArrayList<>();
              for (String selected : attribute.selection) {
                for (AttributeItem item : attribute.getItems()) {
                  if (selected.equals(item.getName())) {
                    selectedIds.add(item.getId());
                  }
                }
              }
              // Sends the attribute code with the complete id list for that attribute on every
              // click, not just the clicked item.
              FilterDialogFragment.addFilterParams(attribute.getCode(), selectedIds);
            }
          }
          // Returning true marks the click as handled.
          return true;
        }
      });
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Positions 0, 1 and 2 are fixed; every position from 3 on is custom, which matches the single
    // extra row counted in getItemCount.
    if (position == 0) {
      return TYPE_ITEM_COLOR;
    }
    if (position == 1) {
      return TYPE_ITEM_SIZE;
    }
    if (position == 2) {
      return TYPE_ITEM_PRICE;
    }
    return TYPE_ITEM_CUSTOM;
  }

  public static class ViewHolderPrice extends RecyclerView.ViewHolder {
    public TextView priceRangeName;
    public TextView priceRangeResult;
    public LinearLayout priceSeekBarLayout;

    public ViewHolderPrice(View itemView) {
      super(itemView);
      priceRangeName = itemView.findViewById(R.id.price_filter_range_title);
      priceRangeResult = itemView.findViewById(R.id.price_filter_range_result);
      priceSeekBarLayout = itemView.findViewById(
          R.id.price_filter_range_bar_layout);
    }
  }

  public static class ViewHolderSize extends RecyclerView.ViewHolder {
    public TextView sizeRangeName;
    public TextView sizeRangeResult;
    public LinearLayout sizeSeekBarLayout;

    public ViewHolderSize(View itemView) {
      super(itemView);
      sizeRangeName = itemView.findViewById(R.id.size_filter_range_title);
      sizeRangeResult = itemView.findViewById(R.id.size_filter_range_result);
      sizeSeekBarLayout = itemView.findViewById(R.id.size_filter_range_bar_layout);
    }
  }

  public static class ViewHolderColor extends RecyclerView.ViewHolder {
    public TextView colorName;
    public Spinner colorSpinner;
    public FilterColorSpinnerAdapter colorSpinnerAdapter;
    public TextView clean;
    public RecyclerView rvSelectedColors;
    public LinearLayout firstContainer;
    public ConstraintLayout secondContainer;
    private List<ProductColor> filterProductColors;

    public ViewHolderColor(View itemView, Context context) {
      super(itemView);
      colorName = itemView.findViewById(R.id.list_item_filter_select_color);
      colorSpinner = itemView.findViewById(R.id.list_item_filter_select_spinner);
      clean = itemView.findViewById(R.id.tv_clean_item);
      rvSelectedColors = itemView.findViewById(R.id.rv_selected_colors);
      firstContainer = itemView.findViewById(R.id.first_color_container);
      secondContainer = itemView.findViewById(R.id.second_color_container);
    }

    /**
     * Sets the same action on the title and on both containers: opening color selection through
     * the callback. The callback is captured at bind time, so setSelectColorInterface called later
     * only takes effect on the next bind.
     */
    public void bindContent(List<ProductColor> productColors,
        SelectColorInterface selectColorInterface) {

      this.filterProductColors = productColors;

      colorName.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (selectColorInterface != null) {
            selectColorInterface.openSelectColorFragment();
          }
        }
      });

      firstContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (selectColorInterface != null) {
            selectColorInterface.openSelectColorFragment();
          }

        }
      });

      secondContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (selectColorInterface != null) {
            selectColorInterface.openSelectColorFragment();
          }
        }
      });

    }
  }

  public static class ViewHolderCustom extends RecyclerView.ViewHolder {
    public ExpandableListView lvCustomFilters;

    public ViewHolderCustom(View itemView) {
      super(itemView);
      lvCustomFilters = itemView.findViewById(R.id.custom_filters);
    }
  }

  public void setSelectColorInterface(SelectColorInterface selectColorInterface) {
    this.selectColorInterface = selectColorInterface;
  }

  /**
   * Returns 0 before the color row has been bound; otherwise the id of the spinner's selected
   * item, cast to ProductColor. A DEFAULT_ID entry is returned as is, unlike the -1 stored in
   * selectedColor.
   */
  public long getSelectionColor() {
    if (colorSpinner == null) {
      return 0;
    }
    ProductColor productColor = (ProductColor) colorSpinner.getSelectedItem();
    return productColor.getId();
  }

  public interface SelectColorInterface {
    void openSelectColorFragment();
  }
}

/*
 * Shows a settings screen whose one control is a currency spinner. onCreateView sets up the views,
 * registers OttoHandler and then asks CurrencyService for all currencies behind a progress dialog.
 * The list arrives as a bus message and fills the spinner, preselecting the entry whose symbol
 * matches the one stored in Configs. Choosing a different currency sends an update request. Its
 * success or failure, like a list or network error, closes the dialog and shows a toast.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.adapter.CurrencySpinnerAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CurrencyService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.util.Utils;

public class SettingsFragment extends AppFragment {

  private Context context;
  private View view;

  /**
   * Handed to setOttoHandler in setHandlers; every reply for this screen comes through its
   * subscribers.
   */
  private OttoHandler ottoHandler = new OttoHandler();
  private Toolbar toolbar;

  /**
   * Shared by the list load and the currency update; each handler cancels it when a reply arrives.
   */
  private ProgressDialog progressDialog;

  //view
  private Spinner spinCurrencySelection;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_settings, null);
    context = getActivity();

    init();
    decorate();

    // Registered before setData sends the request, so the reply has a subscriber waiting.
    setHandlers();

    setData();

    return view;
  }

  private void decorate() {
  }

  private void init() {
    progressDialog = Utils.generateProgressDialog(getActivity(), false);
    spinCurrencySelection = view.findViewById(R.id.settings_currency_selection_spinner);
    toolbar = view.findViewById(R.id.toolbar);

    initToolbar();
  }

  private void initToolbar() {
    toolbar.setTitle(R.string.title_settings);
    toolbar.setNavigationIcon(R.drawable.back_arrow);
    // The navigation arrow acts like the system back button.
    toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
  }

  private void setHandlers() {
    setOttoHandler(ottoHandler);
  }

  private void setData() {
    if (progressDialog != null) {
      progressDialog.show();
    }

    // The result arrives as CURRENCY_LIST_SUCCESS, CURRENCY_LIST_ERROR or RETROFIT_ERROR, not as a
    // return value.
    CurrencyService.me().getAll();
  }

  private void setCurrencies(List<Currency> currencyList) {
    CurrencySpinnerAdapter adapter = new CurrencySpinnerAdapter(getActivity(), currencyList, false);
    spinCurrencySelection.setAdapter(adapter);

    // Stays 0 when no symbol matches the stored one. Example: symbols A, B, C with B stored gives
    // index 1.
    int lastSelectedIndex = 0;
    for (int i = 0; i < currencyList.size(); i++) {
      if (currencyList.get(i).getSymbol().equals(Configs.me().getString(Configs.ConfigParameters.CURRENCY_SYMBOL))) {
        lastSelectedIndex = i;
        break;
      }
    }

    spinCurrencySelection.setSelection(lastSelectedIndex);

    // Attached only after the initial selection is set from the stored symbol.
    spinCurrencySelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Currency currency = (Currency) parent.getItemAtPosition(position);

        // Picking the currency whose symbol is already stored sends no request, and a null item is
        // ignored.
        if (currency != null && !currency.getSymbol().equals(Configs.me().getString(Configs.ConfigParameters.CURRENCY_SYMBOL))) {
          progressDialog.show();
          // The dialog closes on CURRENCY_USER_UPDATE_SUCCESS, CURRENCY_USER_UPDATE_ERROR or
          // RETROFIT_ERROR.
          CurrencyService.me().updateUserCurrency(context, currency.getId());
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  private class OttoHandler extends AbstractOttoHandler {
    @Subscribe(MessageType.CURRENCY_LIST_SUCCESS)
    public void getCurrencyListSuccess(ArrayList<Currency> list) {
      // The spinner is filled and its selection restored before the dialog closes.
      SettingsFragment.this.setCurrencies(list);

      if (progressDialog != null) {
        progressDialog.cancel();
      }
    }

    @Subscribe(MessageType.CURRENCY_LIST_ERROR)
    public void getCurrencyListError(String errorMessage) {
      if (progressDialog != null) {
        progressDialog.cancel();
      }

      Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(MessageType.CURRENCY_USER_UPDATE_SUCCESS)
    public void updateUserCurrencySuccess(Currency currency) {
      Toast.makeText(context, "Валюта обновлена", Toast.LENGTH_SHORT).show();

      if (progressDialog != null) {
        progressDialog.cancel();
      }
    }

    @Subscribe(MessageType.CURRENCY_USER_UPDATE_ERROR)
    public void updateUserCurrencyError(String errorMessage) {
      Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

      if (progressDialog != null) {
        progressDialog.cancel();
      }
    }

    /**
     * It cannot tell which request failed, so it closes the dialog for either the list load or the
     * update.
     */
    @Subscribe(MessageType.RETROFIT_ERROR)
    public void retrofitError(String errorMessage) {
      Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();

      if (progressDialog != null) {
        progressDialog.cancel();
      }
    }
  }
}

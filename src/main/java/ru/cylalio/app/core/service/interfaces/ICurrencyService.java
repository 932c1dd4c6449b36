/*
 * Declares currency loading and a direct lookup by id that returns a Currency. It also declares
 * methods that update the user's currency through a Context.
 */
package ru.cylalio.app.core.service.interfaces;

import android.content.Context;

import ru.cylalio.app.core.model.Currency;

public interface ICurrencyService {

    void getAll();

    Currency get(Long id);

    void updateUserCurrency(Context context, long currencyId);

    void getAllAndUpdateUserCurrency(Context context);
}

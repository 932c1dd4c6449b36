/*
 * Declares six void methods, each taking an Activity and named for one social network page.
 */
package ru.cylalio.app.core.service.interfaces;

import android.app.Activity;

public interface ISocialService {

    void openVkPage(Activity activity);

    void openOdnoklassnikiPage(Activity activity);

    void openTwitterPage(Activity activity);

    void openFacebookPage(Activity activity);

    void openYouTubePage(Activity activity);

    void openGPlusPage(Activity activity);
}

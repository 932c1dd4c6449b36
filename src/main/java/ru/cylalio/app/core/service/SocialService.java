/*
 * Opens fixed social network profile pages by handing an ACTION_VIEW intent for a link to the
 * given Activity. Every public method ends in openPage. Only openFacebookPage varies the link: it
 * picks an app URI when the Facebook app package is installed and the plain web link otherwise.
 */
package ru.cylalio.app.core.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import ru.cylalio.app.core.service.interfaces.ISocialService;

public class SocialService implements ISocialService {
    private static SocialService me;

    public static SocialService me() {
        if (me == null) {
            me = new SocialService();
        }
        return me;
    }

    @Override
    public void openOdnoklassnikiPage(Activity activity) {
        openPage("https://m.ok.ru/exampleshop", activity);
    }

    @Override
    public void openVkPage(Activity activity) {
        openPage("https://vk.com/exampleshop", activity);
    }

    @Override
    public void openFacebookPage(Activity activity) {
        final String FACEBOOK_URL = "https://m.facebook.com/JaneDoe";
        String FACEBOOK_PAGE_ID = "Exampleshop";
        String urlToUse;
        PackageManager packageManager = activity.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which
            // selects the web link in the catch below.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // The installed version decides the URI form: at or above the threshold the web link
            // is wrapped in a facewebmodal URI, and below it the page id is used.
            if (versionCode >= 3002850) { //newer versions of fb app
                urlToUse = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                urlToUse = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) { //facebook is not installed. will open in browser
            urlToUse = FACEBOOK_URL;
        }

        openPage(urlToUse, activity);
    }

    @Override
    public void openTwitterPage(Activity activity) {
        openPage("https://twitter.com/EXAMPLESHOP", activity);
    }

    @Override
    public void openYouTubePage(Activity activity) {
        openPage("https://www.youtube.com/user/exampleshop", activity);
    }

    @Override
    public void openGPlusPage(Activity activity) {
        openPage("https://plus.google.com/+ExampleShop", activity);
    }

    /**
     * If no installed app can handle the URI, startActivity throws ActivityNotFoundException,
     * which is not caught here.
     */
    private void openPage(String link, Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        activity.startActivity(intent);
    }
}

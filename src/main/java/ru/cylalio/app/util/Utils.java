package ru.cylalio.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import com.google.android.material.textfield.TextInputLayout;

import ru.cylalio.app.R;

/**
 * Static helpers for screens: building a loading dialog, reading, writing and validating
 * TextInputLayout text, supplying refresh colours and turning strings into styled text.
 */
public class Utils {

    public static ProgressDialog generateProgressDialog(Context context,boolean cancellable){
        // The dialog is returned without being shown; the caller decides when to show it.
        ProgressDialog dialog=new ProgressDialog(context,R.style.ProgressTheme);
                dialog.setMessage(context.getString(R.string.Loading));
                dialog.setCancelable(cancellable);
                return dialog;
    }

    //Метод для получения значения поля
    public static String getTextFromInputLayout(TextInputLayout inputLayout) {
        // Returns null, not an empty string, when the layout or its edit text is missing.
        if (inputLayout != null && inputLayout.getEditText() != null)
        return inputLayout.getEditText().getText().toString();
        return null;
    }
    //Метод установки значения в текстовое поле
    public static void setTextToInputLayout(TextInputLayout inputLayout, String text) {
        if (inputLayout != null && inputLayout.getEditText() != null)
            inputLayout.getEditText().setText(text);
    }
    //Метод для проверки значения на требование,  в случае удачного прохода требования - true
    public static boolean checkTextInputLayoutValueRequirement(TextInputLayout textInputLayout,String error){
        // Returns true only for non-empty text and then clears the error; empty text shows the
        // given error, and a missing layout or edit text returns false without any error.
        if(textInputLayout!=null &&textInputLayout.getEditText()!=null){
            String text = getTextFromInputLayout(textInputLayout);
                if(text==null || text.isEmpty()) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError(error);
                }
                else {
                    textInputLayout.setErrorEnabled(false);
                    return true;
                }
        }
        return false;
    }
    //Метод возвращает нам стандартные цвета  для SwipeRefreshLayout
    public static int[] getSwipeRefreshLayoutColors(){
        // These are colour resource ids, not colour values.
        return new int[]{
        android.R.color.holo_blue_bright,
        android.R.color.holo_green_light,
        android.R.color.holo_orange_light,
        android.R.color.holo_red_light};
    }

    public static Spanned convertHtmlToText(String html)
    {
        // API 24 added the fromHtml overload that takes flags; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static Spanned makeUnderlineText(String str){
        SpannableString spanString = new SpannableString(str);
        // The underline covers the whole string, from index 0 to its length.
        spanString.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        return spanString;
    }

}

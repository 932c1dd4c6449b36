/*
 * The constructor inflates the layout into the view and sets up three listeners. The icon switches
 * between openSearch and closeSearch, lifting a finger from the field opens the search while it is
 * closed, and the editor action reports the text. searchOpened is the state they share. openSearch
 * and closeSearch set it and report the change to the optional OnSearchActionListener. That
 * listener can be set at any time, and every call first checks it for null.
 */
package ru.cylalio.app.searchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

/**
 * Search field with an icon in front. Touching the field or the icon opens the search (focus and
 * keyboard), the icon closes it again, and the keyboard's search action confirms the typed text.
 */
public class SearchBar extends LinearLayout {

    /**
     * onSearchStateChanged receives true after opening and false after closing.
     */
    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    private final EditText searchEditText;
    private final ImageView arrowIcon;
    private OnSearchActionListener onSearchActionListener;
    private boolean searchOpened;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below find them.
        inflate(context, R.layout.searchbar_layout, this);
        searchEditText = findViewById(R.id.searchEditText);
        arrowIcon = findViewById(R.id.imageView);

        arrowIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchOpened) closeSearch();
                else openSearch();
            }
        });
        searchEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts once per gesture, when the finger lifts; returning false lets the EditText
                // still handle the touch and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP && !searchOpened) openSearch();
                return false;
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter counts only on key-down, so one press confirms once and not twice.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            // Returning false leaves every other action to the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) return false;
            // The live Editable is passed, not a copy, so later typing changes the text the
            // listener holds.
            if (onSearchActionListener != null) onSearchActionListener.onSearchConfirmed(searchEditText.getText());
            return true;
        });
    }

    public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
        this.onSearchActionListener = onSearchActionListener;
    }

    public void setArrowIcon(@DrawableRes int iconRes) {
        arrowIcon.setImageResource(iconRes);
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        searchEditText.addTextChangedListener(textWatcher);
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    public boolean isSearchOpened() {
        return searchOpened;
    }

    public void openSearch() {
        searchOpened = true;
        searchEditText.requestFocus();
        // SHOW_IMPLICIT only asks for the keyboard, and the system may still not show it.
        getInputMethodManager().showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        if (onSearchActionListener != null) onSearchActionListener.onSearchStateChanged(true);
    }

    /**
     * Hides the keyboard and drops the focus; the typed text stays.
     */
    public void closeSearch() {
        searchOpened = false;
        // The keyboard is hidden using the field's window token, and the focus is cleared
        // afterwards.
        getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchEditText.clearFocus();
        if (onSearchActionListener != null) onSearchActionListener.onSearchStateChanged(false);
    }

    /**
     * The bar shows no suggestion list of its own, so there is nothing to clear.
     */
    public void clearSuggestions() {
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

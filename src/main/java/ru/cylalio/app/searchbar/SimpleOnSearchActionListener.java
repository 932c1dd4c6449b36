/*
 * Gives empty bodies to three SearchBar.OnSearchActionListener callbacks, so subclasses override
 * only those they need; the class stays abstract.
 */
package ru.cylalio.app.searchbar;

public abstract class SimpleOnSearchActionListener implements SearchBar.OnSearchActionListener {
    @Override
    public void onSearchStateChanged(boolean enabled) {

    }

    @Override
    public void onSearchConfirmed(CharSequence text) {

    }

    @Override
    public void onButtonClicked(int buttonCode) {

    }
}

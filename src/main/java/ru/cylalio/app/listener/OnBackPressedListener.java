/*
 * Declares a single back-press callback returning a boolean to its caller.
 */
package ru.cylalio.app.listener;

public interface OnBackPressedListener {
    boolean onBackPressed();
}

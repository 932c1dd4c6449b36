/*
 * Adds and removes a numeric badge view on a BottomNavigationView item, found by its menu item id.
 * showBadge first calls removeBadgeAtId, so a repeat call replaces the badge rather than stacking
 * a second one.
 */
package ru.cylalio.app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.cylalio.app.R;

public class BottomNavigationUtil {

    public static void showBadge(BottomNavigationView bottomNavigationView, @IdRes int itemId, int value) {
        removeBadgeAtId(bottomNavigationView, itemId);

        // A value of 0 or less only removes the old badge and leaves the item with none.
        if(value<1)
            return;

        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(bottomNavigationView.getContext()).inflate(R.layout.layout_nav_badge, bottomNavigationView, false);
        TextView badgeText= badge.findViewById(R.id.badgetext);

        try {
            badgeText.setText(String.valueOf(value));
        } catch (Exception exc) {
            badgeText.setText(null);
        }

        itemView.addView(badge);

    }

    public static void removeBadgeAtId(BottomNavigationView bottomNavigationView, @IdRes int id) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(id);


        // An item with three children is taken to hold a badge at index 2, which is the view
        // showBadge appends last.
        if (itemView.getChildCount() == 3)
            itemView.removeViewAt(2);
    }
}

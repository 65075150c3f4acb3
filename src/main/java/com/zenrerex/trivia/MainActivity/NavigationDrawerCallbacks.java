/*
 * Callback through which a navigation drawer reports the position of the chosen item.
 */
package com.zenrerex.trivia.MainActivity;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}

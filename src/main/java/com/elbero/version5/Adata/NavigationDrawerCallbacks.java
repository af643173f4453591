/*
 * Lets a navigation drawer report the position of the selected item.
 */
package com.elbero.version5.Adata;

public interface NavigationDrawerCallbacks {

	void onNavigationDrawerItemSelected(int position);
}

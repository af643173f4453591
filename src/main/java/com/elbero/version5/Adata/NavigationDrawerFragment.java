/*
 * Supplies a plain colored view as the drawer content. Once setup has recorded the drawer
 * container and the DrawerLayout, it reports whether that drawer is open and closes it. setup must
 * run before closeDrawer; isDrawerOpen answers false until then.
 */
package com.elbero.version5.Adata;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The navigation drawer of MainActivity: the panel that slides in from the start edge.
 */
public class NavigationDrawerFragment extends Fragment {
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View drawer = new View(getActivity());
		drawer.setBackgroundColor(Color.parseColor("#3F51B5"));
		return drawer;
	}

	public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		// Looks the container up in the hosting activity, so the fragment must already be attached
		// when setup runs.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}
}

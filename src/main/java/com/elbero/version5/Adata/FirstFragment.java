package com.elbero.version5.Adata;

import android.support.v4.app.Fragment;

/**
 * The screen the login fragment names after a successful sign-in.
 */
public class FirstFragment extends Fragment {
}

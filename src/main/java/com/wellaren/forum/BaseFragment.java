package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The base of the forum screens' fragments. */
public class BaseFragment extends Fragment {
}

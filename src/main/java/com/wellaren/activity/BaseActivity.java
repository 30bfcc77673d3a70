/*
 * Gives every screen the theme's action bar colour and a way to show one fragment as its whole
 * content, with the forum module id passed to the fragment as its ARG_MODULE_ID argument.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/** An activity whose action bar takes the theme's ActionBarBgColor. */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so a bad
        // theme value stops every screen from starting.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(context.themeManager.theme.ActionBarBgColor)));
    }

    /** Shows the fragment, with ARG_MODULE_ID, as this activity's content. */
    protected final void showFragment(Fragment fragment, long moduleId) {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(arguments);
        // replace rather than add, so calling this again swaps out the previous fragment instead
        // of stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}

/*
 * Launches the forum account screen for one module and, after a successful sign-in, shows it again
 * by replacing the fragment with a new one.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.car.diagnostic.repairsouj.R;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the forum module given as ARG_MODULE_ID, or else of
 * the module the settings name.
 */
public final class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a first start, because after recreation the fragment manager restores the
        // existing fragment and a reload would replace it.
        if (savedInstanceState == null)
            reload();
    }

    /** Shows a fresh account screen, which loads the forum anew. */
    public void reload() {
        // The intent's ARG_MODULE_ID wins, and the forum_module_id resource is used when the extra
        // is absent.
        showFragment(new ForumAccountFragment(),
                getIntent().getLongExtra("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account screen starts sign-in (request code 3) on this activity.
        if (requestCode == 3 && resultCode == RESULT_OK)
            reload();
    }
}

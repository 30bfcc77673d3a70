/*
 * Shows the statistics fragment for the module in ARG_MODULE_ID, defaulting to 0, and only on a
 * first start, so a restored fragment is not replaced.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Shows the statistics of the forum module it was started with (ARG_MODULE_ID). */
public final class ForumStatisticsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            showFragment(new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
    }
}

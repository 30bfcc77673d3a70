package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** A screen of the larger program: it opens with its title and the extras it is started with. */
public final class ForumSettingsActivity extends BaseActivity {
}

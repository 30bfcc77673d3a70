/*
 * Persists sign-in credentials per forum module, keyed by the module id so forums keep separate
 * entries; e.g. module 3 uses the keys userName_3 and password_3.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumState;

/**
 * Keeps the user name and password of each forum in SharedPreferences. Setting null removes them.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumState forum) {
        return preferences.getString("userName_" + forum.moduleId, null);
    }

    public String getPassword(ForumState forum) {
        return preferences.getString("password_" + forum.moduleId, null);
    }

    public void setUserName(ForumState forum, String userName) {
        // apply writes to disk later but updates the in-memory values at once, so a following get
        // already sees the new value.
        preferences.edit().putString("userName_" + forum.moduleId, userName).apply();
    }

    public void setPassword(ForumState forum, String password) {
        preferences.edit().putString("password_" + forum.moduleId, password).apply();
    }
}

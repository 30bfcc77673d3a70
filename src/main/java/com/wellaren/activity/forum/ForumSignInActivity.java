/*
 * Collects a user name and password, tries them against the forum server on AsyncTaskBase's
 * background thread and, on success, persists them and returns RESULT_OK to the caller. The pair
 * is first put into the shared ForumCache, because loadUser signs in with whatever the cache
 * holds. It is cleared again when sign-in fails, so a wrong password does not stay in memory. The
 * outcome is read back from the module's ForumState on the main thread.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.car.diagnostic.repairsouj.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumState;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum module given as ARG_MODULE_ID. On success the credentials are stored and
 * the result is RESULT_OK; a refusal is shown and the screen stays.
 */
public final class ForumSignInActivity extends BaseActivity {
    private ApplicationContext context;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        context = (ApplicationContext) getApplicationContext();
        // Defaults to 0 when the extra is missing, and requests then go to module id 0.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        // Each tap starts a new task, and tasks queue on one shared thread, so repeated taps sign
        // in one after another.
        findViewById(R.id.sign_in_button).setOnClickListener(view -> new SignInTask(
                ((EditText) findViewById(R.id.user_name)).getText().toString(),
                ((EditText) findViewById(R.id.password)).getText().toString()).execute());
    }

    private final class SignInTask extends AsyncTaskBase {
        private final String userName;
        private final String password;
        /**
         * Written on the background thread and read in onPostExecute; it stays null when the
         * server accepted the login.
         */
        private String refusal;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            context.forumCache.setCredentials(userName, password);
            try {
                refusal = context.forumCache.loadUser(moduleId);
            } catch (Exception ex) {
                // A network or parse failure is treated like a refusal, and the exception's
                // message becomes the toast text.
                ErrorLogger.log(ex);
                refusal = ex.getMessage();
            }
            // Credentials that did not sign in are not kept.
            if (!context.forumCache.getForumState(moduleId).isSignedIn())
                context.forumCache.setCredentials(null, null);
            return null;
        }

        @Override
        protected void onPostExecute(Object data) {
            ForumState forumState = context.forumCache.getForumState(moduleId);
            if (forumState.isSignedIn()) {
                context.credentialStore.setUserName(forumState, userName);
                context.credentialStore.setPassword(forumState, password);
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, refusal, Toast.LENGTH_LONG).show();
            }
        }
    }
}

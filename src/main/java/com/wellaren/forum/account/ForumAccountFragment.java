/*
 * Shows two cards for one forum module: an account card (sign-in, sign-up, messages,
 * conversations, profile, sign-out) and a forum card (people, statistics), plus a search and
 * refresh menu. onActivityCreated reads the module id from the arguments, fetches that module's
 * ForumState from the application's forumCache, hides both card views and starts LoadAccountTask.
 * The task loads any missing config and user in the background. Its onPostExecute then builds both
 * cards from forumState, shows them, rebuilds the options menu and fades out the progress bar.
 * Each row stores an action string, and the row's click listener maps that string to a forum
 * activity, passing ARG_MODULE_ID.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumState;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.car.diagnostic.repairsouj.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {
    /**
     * Card hosts looked up in the activity's view hierarchy; they stay GONE until LoadAccountTask
     * first completes.
     */
    private CardViewNative accountCardView;
    private CardViewNative forumCardView;
    /**
     * Per-module state shared by the menu, both cards, the click handlers and the tasks; it is
     * null until onActivityCreated assigns it.
     */
    private ForumState forumState;
    /**
     * Most recently started load; the refresh item checks its status to avoid starting a second
     * load while one is running.
     */
    private LoadAccountTask loadTask;
    /**
     * Module id read from ARG_MODULE_ID; it keys every forumCache call and is put on every Intent
     * this fragment starts.
     */
    protected long moduleId;
    /**
     * Application context cast to ApplicationContext; gives access to the theme, forumCache and
     * credentialStore, and is used to start activities.
     */
    protected ApplicationContext context;
    private SearchView searchView;
    /**
     * Set in onCreateOptionsMenu; onQueryTextSubmit collapses it after launching a search.
     */
    protected MenuItem searchMenuItem = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        // Assigned here because onCreateView, which runs after onCreate, reads the theme through
        // this field.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // The theme's PrimaryBgColor string picks the layout: "DARK" gives the dark layout and any
        // other value gives the light one.
        if (context.themeManager.theme.PrimaryBgColor.equals("DARK"))
            v = mInflater.inflate(R.layout.forum_account_dark, null);
        else
            v = mInflater.inflate(R.layout.forum_account_light, null);
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        // Bundle.getLong returns 0 when the key is absent, so a missing argument loads module 0
        // rather than failing here.
        moduleId = extras.getLong("ARG_MODULE_ID");

        // This reference is what the cards and the menu read later, so they see whatever the cache
        // has stored in this object by the time they are built.
        forumState = context.forumCache.getForumState(moduleId);

        // Found through the activity rather than the fragment view; this works because
        // onActivityCreated runs after the fragment's view is attached.
        accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCardView.setVisibility(View.GONE);

        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);
        // First load; the refresh item and onActivityResult start later loads the same way.
        loadTask = new LoadAccountTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu XML supplies both the refresh and search items; this method only sets their
        // visibility and icons.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is offered only inside MainActivity, and only when the forum allows guest
            // search or the user is signed in. The first menu build can come before the load ends,
            // which is why LoadAccountTask invalidates the menu.
            if ((forumState.isGuestSearchEnabled() || forumState.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Attaching the SearchableInfo of the host activity lets the SearchView's
                    // default behaviour target that activity's searchable configuration.
                    SearchManager searchManager = (SearchManager) this.context.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                        SearchableInfo searchableInfo = searchManager
                                .getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    // This fragment handles submit itself and returns true there, so the query
                    // goes to ForumSearchActivity rather than to the default search intent.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);

                }
                catch (Exception e) {
                    // A failure while configuring the SearchView is logged, and the icons below
                    // are still set.
                    ErrorLogger.log(e);
                }
                // White icons on a dark action bar, black icons otherwise
                if (ColorUtils.getContrastColor(Color.parseColor(this.context.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                }
                else {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
                return;
            }
            // When search is not allowed the item is hidden; the refresh icon keeps whatever the
            // menu XML gave it.
            searchMenuItem.setVisible(false);
            return;
        }
        catch (Exception e) {
            // Any exception here is logged, including one thrown because forumState is not yet
            // set, and the menu stays as inflated.
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when no task exists or the previous one has FINISHED, so
                // repeated taps never run two loads at once.
                if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute(new Void[0]);
                }
        }
        // The refresh case has no break and falls out of the switch, so every item, refresh
        // included, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 111 triggers a reload; any other code is ignored.
            case 111:
                loadTask = new LoadAccountTask();
                loadTask.execute(new Void[0]);
                break;
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView run its default close behaviour of clearing and
        // iconifying itself.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // The module id and the raw query text go to ForumSearchActivity; an empty query is passed
        // through unchanged.
        Intent i = new Intent(this.context, ForumSearchActivity.class);
        i.putExtra("ARG_MODULE_ID", moduleId);
        i.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(i);
        // Collapsing the action view returns the bar to the icon state, so the search field is
        // closed when the user comes back.
        searchMenuItem.collapseActionView();
        // True tells the SearchView the submit was handled, which suppresses its default search
        // intent.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // False leaves text changes to the SearchView's default handling; nothing is searched
        // while typing.
        return false;
    }

    /**
     * Forum card: a fixed "forum" title with a list of at most two rows, People and Statistics,
     * chosen from forumState at init time.
     */
    public final class ForumCard extends CardWithList {
        /**
         * Holds the rows built by initChildren; rebuilt from scratch each time initChildren runs.
         */
        private List<CardWithList.ListObject> cards;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Local header type whose layout has an icon and a title; setupInnerViewElements fills
            // both when the card view binds the header.
            class ForumCardHeader extends CardHeader {
                public String avatarUrl;

                public ForumCardHeader(Context context) {
                    super(context, R.layout.forum_account_cardwithlist_header_main);
                }

                @Override
                public final void setupInnerViewElements(View parent) {
                    // Each view lookup is null-checked, so a header layout that lacks the icon or
                    // title view is skipped rather than crashing.
                    if (parent != null) {
                        SimpleDraweeView img = (SimpleDraweeView) parent.findViewById(R.id.card_header_ico);
                        if (img != null) {
                            // With no avatar URL the icon is removed from layout. Otherwise Fresco
                            // loads the URL, with animations not auto-played.
                            if (TextUtils.isEmpty(this.avatarUrl))
                                img.setVisibility(View.GONE);
                            else {
                                try {
                                    // Passing the old controller lets Fresco reuse it when the
                                    // view is rebound; a load failure is logged, not rethrown.
                                    img.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                            .setAutoPlayAnimations(false).setOldController(img.getController()).build());
                                }
                                catch (Exception ex) {
                                    ErrorLogger.log(ex);
                                }
                            }
                        }
                        TextView title = (TextView) parent.findViewById(R.id.card_header_title);
                        if (title != null) {
                            // The title text comes from mTitle, which is set when the header is
                            // created.
                            title.setText(mTitle);
                            // Title color follows the same "DARK" test used for the layouts: the
                            // dark title color for dark themes, the light one otherwise.
                            if (context.themeManager.theme.PrimaryBgColor.equals("DARK"))
                                title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                            else
                                title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
            ForumCardHeader header = new ForumCardHeader(mContext);
            // The title is the localized "forum" string; no avatarUrl is assigned, so this header
            // shows no icon.
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            // Swiping is off, so the card cannot be dismissed.
            setSwipeable(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            this.cards = new ArrayList<>();
            // The People row needs a loaded config and an unrestricted forum. It also needs the
            // user to be signed in or allowGuestPeople to equal "1". For example, allowGuestPeople
            // "0" while signed in gives !(false || false || (true && false)), which is true, so
            // the row is added. Guest-only with "0" gives !(... || (true && true)), which is
            // false.
            if (!(forumState.config == null || forumState.isRestricted()
                    || (forumState.config.allowGuestPeople == null || !forumState.config.allowGuestPeople.equals("1")) && !forumState.isSignedIn())) {
                ForumCardItem peopleCardItem = new ForumCardItem(this);
                peopleCardItem.label = getString(R.string.people);
                peopleCardItem.action = "PEOPLE";
                peopleCardItem.iconRes = R.drawable.ic_group_grey600_48dp;
                this.cards.add(peopleCardItem);
            }

            // Statistics is added in every case, so the list has either one row or two.
            ForumCardItem peopleCardItem = new ForumCardItem(this);
            peopleCardItem.label = getString(R.string.statistics);
            peopleCardItem.action = "STATISTICS";
            peopleCardItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            this.cards.add(peopleCardItem);
            return this.cards;
        }

        @Override
        public final int getChildLayoutId() {
            if (context.themeManager.theme.PrimaryBgColor
                    .equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ForumCardItem row = (ForumCardItem) item;

            label.setText(row.label);
            // value is never set in initChildren, so the value text shows empty.
            value.setText(row.value);
            icon.setImageResource(row.iconRes);
            // A fixed ARGB tint with alpha 200 is applied over every row icon.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        /**
         * Row model: the icon resource, label and optional value are shown by setupChildView, and
         * action selects the activity started on click.
         */
        public final class ForumCardItem extends CardWithList.DefaultListObject {
            public int iconRes;
            public String action;
            public String value;
            public String label;

            public ForumCardItem(Card context) {
                super(context);
                // Each item installs its own listener, which reads the action of the item it is
                // handed, so the click dispatch works for any row.
                this
                        .setOnItemClickListener(new CardWithList.OnItemClickListener() {
                            @Override
                            public final void onItemClick(CardWithList.ListObject item) {
                                ForumCardItem card = (ForumCardItem) item;
                                Intent mIntent;
                                // String comparison on the action: STATISTICS and PEOPLE open
                                // their activities with the module id, and any other action does
                                // nothing.
                                if (card.action.equals("STATISTICS")) {
                                    mIntent = new Intent(ForumAccountFragment.this.context,
                                            ForumStatisticsActivity.class);
                                    mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.context.startActivity(mIntent);
                                }
                                else if (card.action.equals("PEOPLE")) {
                                    mIntent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                                    mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.context.startActivity(mIntent);
                                }
                            }
                        });
            }
        }
    }


    /**
     * Account card: the header shows the signed-in user or a generic "account" title, and the rows
     * depend on sign-in state and forum capabilities.
     */
    public final class AccountCard extends CardWithList {
        /**
         * Rows built by initChildren; rebuilt whenever a new AccountCard is initialized after a
         * load.
         */
        private List<CardWithList.ListObject> cards;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Header with a Fresco avatar and a themed title, filled in when the card view binds
            // it.
            class AccountCardHeader extends CardHeader {
                public String avatarUrl;

                public AccountCardHeader(Context context) {
                    super(context, R.layout.forum_account_cardwithlist_header_main);
                }

                @Override
                public final void setupInnerViewElements(View parent) {
                    if (parent != null) {
                    	// A null icon view is skipped; otherwise an avatar is always set, either
                    	// remote or bundled.
                    	SimpleDraweeView thumbNail = (SimpleDraweeView) parent.findViewById(R.id.card_header_ico);
                        if (thumbNail != null) {
                            try {
                                // Fall back to the bundled default avatar when no avatar URL is known
                                if (TextUtils.isEmpty(this.avatarUrl)) {
                                    // The bundled default avatar is picked by the "DARK" test, so
                                    // it matches the theme.
                                    if (context.themeManager.theme.PrimaryBgColor
                                            .equals("DARK"))
                                    	thumbNail.setController(Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                                .setAutoPlayAnimations(false).setOldController(thumbNail.getController()).build());
                                    else
                                    	thumbNail.setController(Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                                .setAutoPlayAnimations(false).setOldController(thumbNail.getController()).build());
                                } else
                                	thumbNail.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                            .setAutoPlayAnimations(false).setOldController(thumbNail.getController()).build());
                            }
                            catch (Exception ex) {
                                // An unparsable URI or other Fresco error is logged, and the title
                                // is still set below.
                                ErrorLogger.log(ex);
                            }
                        }
                        TextView title = (TextView) parent.findViewById(R.id.card_header_title);
                        if (title != null) {
                            // mTitle is set in initCardHeader before the header is returned,
                            // either to the user name or to the "account" string.
                            title.setText(mTitle);
                            if (context.themeManager.theme.PrimaryBgColor
                                    .equals("DARK"))
                                title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                            else
                                title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }


            AccountCardHeader header = new AccountCardHeader(mContext);
            // Only a signed-in user with a non-empty name gets a personalized title and an avatar.
            // Otherwise the title is "account" and avatarUrl stays null, which selects the default
            // avatar.
            if (forumState.isSignedIn() && !TextUtils.isEmpty(forumState.user.userName)) {
                header.mTitle = forumState.user.userName;
                header.avatarUrl = forumState.user.avatarUrl;
            }
            else
                header.mTitle = getString(R.string.account);
            return header;
        }

        @Override
        protected final void initCard() {
            // Swiping is off, matching the forum card.
            setSwipeable(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            this.cards = new ArrayList<>();

            // Signed out always yields a Sign in row. Sign up is added only when config is loaded
            // and allowSignUp equals "1", so a signed-out list has one or two rows.
            if (!forumState.isSignedIn()) {
                AccountCardItem peopleCardItem = new AccountCardItem(this);
                peopleCardItem.label = getString(R.string.sign_in);
                peopleCardItem.action = "SIGNIN";
                peopleCardItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(peopleCardItem);
            }

            // A null config or a null allowSignUp leaves Sign up out, so sign-up stays hidden
            // until the config has loaded.
            if (!forumState.isSignedIn() && (forumState.config != null && forumState.config.allowSignUp != null && forumState.config.allowSignUp.equals("1"))) {
                AccountCardItem peopleCardItem = new AccountCardItem(this);
                peopleCardItem.label = getString(R.string.sign_up);
                peopleCardItem.action = "SIGNUP";
                peopleCardItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(peopleCardItem);
            }

            // Signed in: Messages and Conversations appear only if the forum supports them, then
            // Profile and Sign out always follow. For example, a forum that supports both gives
            // four rows in that order.
            if (forumState.isSignedIn()) {
                if (forumState.supportsMessages()) {
                    AccountCardItem peopleCardItem = new AccountCardItem(this);
                    peopleCardItem.label = getString(R.string.messages);
                    peopleCardItem.action = "MESSAGE";
                    peopleCardItem.iconRes = R.drawable.ic_message_grey600_18dp;
                    this.cards.add(peopleCardItem);
                }
                if (forumState.supportsConversations()) {
                    AccountCardItem peopleCardItem = new AccountCardItem(this);
                    peopleCardItem.label = getString(R.string.conversations);
                    peopleCardItem.action = "CONVERSATION";
                    peopleCardItem.iconRes = R.drawable.ic_message_grey600_18dp;
                    this.cards.add(peopleCardItem);
                }
                // Profile is added for every signed-in user, whatever the forum supports.
                AccountCardItem peopleCardItem = new AccountCardItem(this);
                peopleCardItem.label = getString(R.string.profile);
                peopleCardItem.action = "PROFILE";
                peopleCardItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                this.cards.add(peopleCardItem);
            }

            // Sign out comes last, so it ends up at the bottom of the signed-in list.
            if (forumState.isSignedIn()) {
                AccountCardItem peopleCardItem = new AccountCardItem(this);
                peopleCardItem.label = getString(R.string.sign_out);
                peopleCardItem.action = "SIGNOUT";
                peopleCardItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(peopleCardItem);
            }

            return this.cards;
        }

        @Override
        public final int getChildLayoutId() {
            if (context.themeManager.theme.PrimaryBgColor
                    .equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            AccountCardItem row = (AccountCardItem) item;

            label.setText(row.label);
            value.setText(row.value);
            icon.setImageResource(row.iconRes);
            // Same fixed tint as the forum card's icons.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        /**
         * Row model for the account card; action drives the dispatch in the click listener that
         * the constructor installs.
         */
        public final class AccountCardItem extends CardWithList.DefaultListObject {
            public int iconRes;
            public String action;
            public String value;
            public String label;

            public AccountCardItem(Card context) {
                super(context);
                this
                        .setOnItemClickListener(new CardWithList.OnItemClickListener() {
                            @Override
                            public final void onItemClick(CardWithList.ListObject item) {
                                Intent mIntent;
                                AccountCard.AccountCardItem card = (AccountCard.AccountCardItem) item;
                                // Each matching action opens its activity with the module id
                                // through the application context. Actions without a branch do
                                // nothing.
                                if (card.action.equals("MESSAGE")) {
                                    mIntent = new Intent(ForumAccountFragment.this.context, ForumMessageActivity.class);
                                    mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.context.startActivity(mIntent);
                                }
                                else if (card.action.equals("CONVERSATION")) {
                                    mIntent = new Intent(ForumAccountFragment.this.context,
                                            ForumConversationActivity.class);
                                    mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.context.startActivity(mIntent);
                                }
                                else if (card.action.equals("SETTINGS")) {
                                    mIntent = new Intent(ForumAccountFragment.this.context, ForumSettingsActivity.class);
                                    mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.context.startActivity(mIntent);
                                }
                                else if (card.action.equals("PEOPLE")) {
                                    mIntent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                                    mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.context.startActivity(mIntent);
                                }
                                else if (card.action.equals("PROFILE")) {
                                    // Profile is checked against sign-in state again at click
                                    // time, and passes the current user's name and id.
                                    if (forumState.isSignedIn()) {
                                        mIntent = new Intent(ForumAccountFragment.this.context,
                                                ForumProfileActivity.class);
                                        mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                        mIntent.putExtra("ARG_USER_NAME", forumState.user.userName);
                                        mIntent.putExtra("ARG_USER_ID", forumState.user.userId);
                                        ForumAccountFragment.this.context.startActivity(mIntent);
                                    }
                                }
                                else if (card.action.equals("SIGNIN")) {
                                    mIntent = new Intent(ForumAccountFragment.this.context, ForumSignInActivity.class);
                                    mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    // Started through the host activity with request code 3, so
                                    // the result goes to the activity's onActivityResult, not to
                                    // this fragment's.
                                    getActivity().startActivityForResult(mIntent, 3);
                                }
                                else if (card.action.equals("SIGNUP")) {
                                    mIntent = new Intent(ForumAccountFragment.this.context, ForumSignUpActivity.class);
                                    mIntent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    // Same pattern as sign-in, with request code 7.
                                    getActivity().startActivityForResult(mIntent, 7);
                                }
                                else if (card.action.equals("SIGNOUT")) {
                                    // Sign-out asks for confirmation first; the No button has no
                                    // listener, so it only dismisses the dialog.
                                    new AlertDialog.Builder(getActivity()).setIcon(
                                            android.R.drawable.ic_dialog_alert).setMessage(
                                            getString(R.string.sign_out_prompt)).setPositiveButton(
                                            getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int whichButton) {
                                                    // Forget the signed-in user and the stored credentials
                                                    forumState.user = null;
                                                    // Stored name and password are cleared on the UI
                                                    // thread, before the background sign-out starts.
                                                    // Because of that, a reload that runs right away
                                                    // cannot read them back.
                                                    ForumAccountFragment.this.context.credentialStore.setUserName(forumState, null);
                                                    ForumAccountFragment.this.context.credentialStore.setPassword(forumState, null);

                                                    (new SignOutTask()).execute(new Void[0]);
                                                    ((MainActivity) getActivity()).reload();
                                                }
                                            }).setNegativeButton(getString(R.string.no), null).show();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Hides the progress bar when its fade-out ends; a view animation alone does not change
     * visibility, so without this the bar would reappear.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // GONE also removes the bar from layout, so the cards can use its space.
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads any missing config and user off the UI thread, then rebuilds both cards and refreshes
     * the menu on the UI thread.
     */
    private final class LoadAccountTask extends AsyncTaskBase {
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object data) {
            // The card build uses getString and getActivity, which need an attached fragment, so a
            // load that ends after detach does nothing.
            if (isAdded()) {
                AccountCard card = new AccountCard(context);
                // init() runs the card's header, card and children setup, so the rows reflect
                // forumState as it is at this moment.
                card.init();
                // The first load attaches the card with setCard. Later loads hand the new card to
                // the view's replaceCard() instead, so the view keeps its existing card slot.
                if (accountCardView.getCard() == null)
                    accountCardView.setCard(card);
                else
                    accountCardView.replaceCard(card);

                // Made visible only after the card is attached, so the user never sees an empty
                // card shell.
                accountCardView.setVisibility(View.VISIBLE);
                ForumCard forumCard = new ForumCard(context);
                forumCard.init();
                // Same set-or-replace choice as the account card, for the forum card view.
                if (forumCardView.getCard() == null)
                    forumCardView.setCard(forumCard);
                else
                    forumCardView.replaceCard(forumCard);
                forumCardView.setVisibility(View.VISIBLE);
                // The menu was built before the load ended: rebuild it, so that search shows.
                getActivity().supportInvalidateOptionsMenu();

                // Fade out the progress indicator
                try {
                    // getView() can be null here, and a missing progress view or animation throws;
                    // both cases skip the fade or log the error.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animationFadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                        // The listener gets the same bar, so its visibility becomes GONE once the
                        // fade ends.
                        progressBar.startAnimation(animationFadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            // Shows the progress bar before the background work. When the view is not yet
            // available the exception is logged and the load goes on.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The result is true on success and false after a logged exception; onPostExecute
            // builds the cards either way.
            Boolean result;
            try {
                // Config is fetched only when the state lacks one, so repeated refreshes reuse a
                // loaded config.
                if (forumState.config == null)
                    context.forumCache.loadConfig(moduleId);

                // A user already on the state is kept; only a missing user triggers credential
                // setup and loadUser.
                if (forumState.user == null) {
                    // Credentials are copied from credentialStore into the cache only when the
                    // cache has none, so credentials already in the cache are not overwritten.
                    if (!context.forumCache.hasCredentials()) {
                        String name = context.credentialStore.getUserName(forumState);
                        String password = context.credentialStore.getPassword(forumState);
                        context.forumCache.setCredentials(name, password);
                    }
                    context.forumCache.loadUser(moduleId);
                }
                // Reached only when every cache call returned without throwing.
                result = true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                result = false;
            }
            return result;
        }
    }

    /**
     * Signs out of the module on a background thread, then clears the credentials held by the
     * forum cache.
     */
    private final class SignOutTask extends AsyncTaskBase {
        private boolean success;

        @Override
        protected final void onPostExecute(Object data) {
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The sign-out outcome is stored in success. The cache's userName and password are
            // cleared afterwards whatever that outcome is, but not when signOut throws.
            this.success = context.forumCache.signOut(moduleId);
            context.forumCache.userName = null;
            context.forumCache.password = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
        }
    }
}

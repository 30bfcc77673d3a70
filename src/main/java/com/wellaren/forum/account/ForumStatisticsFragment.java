/*
 * Shows a forum module's statistics as a card list, reading the module id from the fragment
 * arguments and the cached forum state from the application's forum cache. onActivityCreated hides
 * the card and empty view and starts a StatisticsLoadTask, which loads the module config if it is
 * missing, fetches the statistics and, once finished, turns each non-null count into a labelled
 * row. The rows go into a StatisticsCard whose header and child rows are built by the card library
 * when it is initialised. The refresh menu item and a result for request code 111 start the same
 * load again. The theme's PrimaryBgColor chooses between the dark and light layouts throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticEntry;
import com.wellaren.data.model.ForumState;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumCache;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated and passed to every forum cache
     * call; a missing key reads as 0.
     */
    protected long moduleId;
    protected ApplicationContext context;
    /**
     * Most recently started load; the refresh item checks its status so a second load is not
     * started while one is running.
     */
    private StatisticsLoadTask loadTask;
    /**
     * Cached state for the module; a null config on it makes loadStatistics load the config before
     * asking for statistics.
     */
    private ForumState forumModule;
    private CardViewNative statisticsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called; the cast relies on the
        // application object being an ApplicationContext, which supplies themeManager and
        // forumCache.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        this.context = (ApplicationContext)this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value falls through to
        // the light one.
        if (this.context.themeManager.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        else
            return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must have been set before the fragment is attached, or getArguments returns
        // null and this line throws.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.forumModule = context.forumCache.getForumState(this.moduleId);

        // Card and empty view are found through the activity and both hidden, so nothing shows
        // until the first load reports back.
        this.statisticsCard = (CardViewNative)this.getActivity().findViewById(R.id.card_statistics_stats);
        this.statisticsCard.setVisibility(View.GONE);

        this.emptyView = (TextView)getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        this.loadTask = new StatisticsLoadTask();
        this.loadTask.execute(new Void[]{});
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // Pick the refresh icon that contrasts with the action bar color
        try
        {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // A white contrast color picks the white icon and anything else the black one; a color
            // string that Color.parseColor cannot read throws, and the catch logs it, leaving the
            // icon set in the menu resource.
            if (ColorUtils.getContrastColor(Color.parseColor(context.themeManager.theme.ActionBarBgColor)) == Color.WHITE)
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            else
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
        }
        catch(Exception ex){
            ErrorLogger.log(ex);
        }


    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new task starts only when none exists or the last one finished, so repeated
                // taps during a load are ignored.
                if (this.loadTask == null || this.loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    this.loadTask = new StatisticsLoadTask();
                    this.loadTask.execute(new Void[]{});
                }
                break;
        }

        // Returns the superclass result, so the refresh press is not reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // Only request code 111 reloads; unlike the refresh item, this path starts a task without
        // looking at the current one.
        if (requestCode == 111) {
            this.loadTask = new StatisticsLoadTask();
            this.loadTask.execute(new Void[]{});
        }
    }

    /**
     * Shows the progress bar, runs loadStatistics from doInBackground, then renders the result or
     * the empty state and fades the bar out.
     */
    private final class StatisticsLoadTask extends AsyncTaskBase {

        @Override
        protected final void onPreExecute() {
            try {
                // getView can be null if the fragment view is gone; the resulting exception is
                // logged and the load still proceeds.
                ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
                pb.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {

            return this.loadStatistics();
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is whatever loadStatistics returned, which is null when it caught an
            // exception.
            ForumCache.CacheResult<ForumStatistics> cacheResult = (ForumCache.CacheResult<ForumStatistics>) result;

            // When the fragment is no longer added, getString and getActivity cannot be relied on,
            // so the whole update, spinner fade included, is skipped.
            if (ForumStatisticsFragment.this.isAdded()) {
                if (cacheResult == null || !cacheResult.success || cacheResult.data == null) {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // A toast appears only for a non-empty message; a null result shows the empty
                    // view silently.
                    if (cacheResult != null && cacheResult.message != null && cacheResult.message.length() > 0) {
                        Toast.makeText(getActivity(), cacheResult.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The default DecimalFormat uses the locale's grouping, so 12345 threads shows
                    // as "12,345" in an English locale.
                    DecimalFormat df = new DecimalFormat();
                    List<StatisticEntry> statusList = new ArrayList<StatisticEntry>();

                    // Each count becomes a row only when it is non-null, in the fixed order
                    // threads, posts, members, active members, online, guests, so the card may
                    // hold between one and six rows.
                    if (cacheResult.data.totalThreads != null)
                    {
                        StatisticEntry entry = new StatisticEntry();
                        entry.label = getString(R.string.total_threads);
                        entry.value = df.format(cacheResult.data.totalThreads);
                        statusList.add(entry);
                    }
                    if (cacheResult.data.totalPosts != null)
                    {
                        StatisticEntry entry = new StatisticEntry();
                        entry.label = getString(R.string.total_posts);
                        entry.value = df.format(cacheResult.data.totalPosts);
                        statusList.add(entry);
                    }
                    if (cacheResult.data.totalMembers != null)
                    {
                        StatisticEntry entry = new StatisticEntry();
                        entry.label = getString(R.string.total_members);
                        entry.value = df.format(cacheResult.data.totalMembers);
                        statusList.add(entry);
                    }
                    if (cacheResult.data.activeMembers != null)
                    {
                        StatisticEntry entry = new StatisticEntry();
                        entry.label = getString(R.string.active_members);
                        entry.value = df.format(cacheResult.data.activeMembers);
                        statusList.add(entry);
                    }
                    if (cacheResult.data.totalOnline != null)
                    {
                        StatisticEntry entry = new StatisticEntry();
                        entry.label = getString(R.string.total_online);
                        entry.value = df.format(cacheResult.data.totalOnline);
                        statusList.add(entry);
                    }
                    if (cacheResult.data.guestOnline != null)
                    {
                        StatisticEntry entry = new StatisticEntry();
                        entry.label = getString(R.string.guest_online);
                        entry.value = df.format(cacheResult.data.guestOnline);
                        statusList.add(entry);
                    }

                    // When all six counts are null, the empty view is shown just as on failure,
                    // but without a toast.
                    if (statusList.size() > 0) {
                        // A fresh card is built for each load; entries must be assigned before
                        // init because initChildren reads them.
                        StatisticsCard card = new StatisticsCard(context);
                        card.entries = statusList;
                        card.init();

                        // setCard is used only when no card is attached yet. Later reloads hand
                        // the new card to replaceCard(card) instead.
                        if (statisticsCard.getCard() == null)
                            statisticsCard.setCard(card);
                        else
                            statisticsCard.replaceCard(card);

                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                // The fade runs on the success, empty and failure paths alike; its listener hides
                // the bar when the animation ends.
                try {
                    if (getView() != null) {
                        ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        anim.setAnimationListener(new ProgressAnimationListener(pb));
                        pb.startAnimation(anim);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        /**
         * Any exception, including a null forumModule or a failing config load, is logged and
         * turned into a null result that onPostExecute treats as a failure.
         */
        private ForumCache.CacheResult<ForumStatistics> loadStatistics() {
            ForumCache.CacheResult<ForumStatistics> cacheResult = null;
            try {
                if (ForumStatisticsFragment.this.forumModule.config == null)
                    ForumStatisticsFragment.this.context.forumCache.loadConfig(ForumStatisticsFragment.this.moduleId);
                cacheResult = ForumStatisticsFragment.this.context.forumCache.getStatistics(ForumStatisticsFragment.this.moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return cacheResult;
        }
    }

    /**
     * Sets the progress bar to GONE once the fade-out ends, so the bar stays hidden after the
     * animation finishes.
     */
    final class ProgressAnimationListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressAnimationListener(ProgressBar progressBar) {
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
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Card whose rows come from entries, which must be non-null before init() runs, since
     * initChildren iterates over it.
     */
    public final class StatisticsCard extends CardWithList {

        List<StatisticEntry> entries;
        private List<CardWithList.ListObject> rows;

        public StatisticsCard(final Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Header title comes from the statistics string resource through the outer fragment,
            // which must still be attached.
            StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
            header.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void initCard() {
            // Swiping is turned off, so the card cannot be dismissed.
            setSwipeable(false);
        }

        public final class StatisticsHeaderCard extends CardHeader {
            /**
             * Source of the header icon; when it is null or empty the icon view is hidden.
             */
            public String imageUrl;

            public StatisticsHeaderCard(final Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    // Retrieve the ImageView component.
                    SimpleDraweeView headerImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerImageView != null) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            headerImageView.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it for the same
                                // view; a URI the builder rejects is logged and the icon is left
                                // as it was.
                                headerImageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(headerImageView.getController()).build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    //Retrieve the title TextView component
                    TextView textTitleHead = (TextView) view.findViewById(R.id.card_header_title);
                    if (textTitleHead != null) {
                        textTitleHead.setText(mTitle);
                        // Title color follows the same "DARK" test as the layouts.
                        if (context.themeManager.theme.PrimaryBgColor.equals("DARK"))
                            textTitleHead.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        else
                            textTitleHead.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }

                }
            }
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // The row list is rebuilt on each call with one row per entry, each using the same
            // list icon.
            rows = new ArrayList<CardWithList.ListObject>();

            for (StatisticEntry entry : this.entries) {
                StatisticsRow row = new StatisticsRow(this);

                row.label = entry.label;
                row.value = entry.value;

                row.iconRes = R.drawable.ic_view_list_grey600_18dp;

                rows.add(row);
            }

            return rows;
        }

        public final class StatisticsRow extends CardWithList.DefaultListObject {

            public int iconRes;
            public String label;
            public String value;

            public StatisticsRow(Card card) {
                super(card);

                // Tapping a row shows its full value in a long toast, which also reveals text cut
                // short in the row.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject data) {

                        StatisticsRow row = (StatisticsRow) data;
                        Toast.makeText(context, row.value, Toast.LENGTH_LONG).show();

                    }
                });
            }
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View convertView) {
            final TextView itemTxtLabel = (TextView) convertView.findViewById(R.id.row_label);
            final TextView itemTxtValue = (TextView) convertView.findViewById(R.id.row_value);
            final ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRow row = (StatisticsRow) item;
            itemTxtLabel.setText(row.label);
            // Values over 20 characters show their first 19 plus "..."; a 25-character value is
            // shown as 22 characters, while one of exactly 20 is shown whole.
            if (row.value.length() > 20)
                itemTxtValue.setText(row.value.substring(0, 19) + "...");
            else
                itemTxtValue.setText(row.value);

            imgIcon.setImageResource(row.iconRes);
            // The icon tint is one fixed semi-transparent blue in both themes.
            imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            // Row layout follows the theme, matching the fragment and header choice.
            if (context.themeManager.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_statistics_cardwithlist_item_dark;
            else
                return R.layout.forum_statistics_cardwithlist_item_light;
        }
    }

}

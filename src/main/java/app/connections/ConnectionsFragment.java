/*
 * Shows the current user's Parse `Connection` records in two lists: a horizontal spotlight strip
 * of matched message threads and a vertical list that switches between all connections, chats,
 * online chats, visits and favorites. `onCreate` builds the adapters over lists that stay the same
 * instances for the fragment's life. `onCreateView` binds the views, wires the category rows and
 * clear buttons, zeroes the stored counters and starts `loadAll`. Each `onResume` fetches the
 * spotlight and the two counts, subscribes a live query and reloads the active view; `onPause`
 * removes that subscription. The `showing*` flags, set by each load method, decide what live
 * events and resume reload, while `isFiltered` and `hasCategory` drive the header when the panel
 * collapses.
 */
package app.connections;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.dratelio.android.R;
import com.dratelio.android.home.HomeActivity;
import com.dratelio.android.home.encounters.LikedYouActivity;
import com.dratelio.android.home.payments.PaymentsActivity;
import com.dratelio.android.home.popularity.PopularityActivity;
import com.dratelio.android.modules.expansionpanel.ExpansionLayout;

import app.model.AppUser;
import app.model.Connection;
import app.helpers.CounterStore;
import app.ui.adapters.ConnectionsAdapter;
import app.ui.adapters.SpotlightAdapter;
import app.util.TextHelper;
import app.util.UiUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Must be hosted by `HomeActivity`, because `onCreateView` casts `getActivity()` to it to update
 * the badge.
 */
public class ConnectionsFragment extends Fragment {

    /**
     * Every loader clears and refills this same `items` list and then notifies `itemsAdapter`, so
     * the list field is never reassigned after `onCreate`.
     */
    public ConnectionsAdapter itemsAdapter;
    public ArrayList<Connection> items;
    /**
     * Only `onResume` fills `spotlightItems`, with matched message connections.
     */
    public SpotlightAdapter spotlightAdapter;
    public ArrayList<Connection> spotlightItems;

    public RecyclerView connectionsList;
    public LinearLayout emptyView, emptyLayout, loadingLayout;

    public ImageView emptyImage;
    public TextView titleText, briefText;
    public View lineView;

    public LinearLayout chatsLayout, onlineLayout, visitsLayout, likesLayout, favoritesLayout;
    public ImageView headerIcon, clearHeader;
    public TextView counterText, connectionTypeText, chatsCounterText, favoritesCounterText;
    public ImageView clearChats, clearOnline, clearVisits, clearFavorites;

    /**
     * Set in `onCreateView` from the current user; every query in this class filters `fromUser` or
     * `toUser` against it.
     */
    public AppUser me;
    public ExpansionLayout expansionLayout;
    public ImageView headerIndicator;

    /**
     * Live query built in `onResume` and handed back to the client in `onPause`. The load methods
     * declare a local variable of the same name, which shadows this field.
     */
    public ParseQuery<Connection> mainQuery;
    public ParseLiveQueryClient client;
    public SubscriptionHandling<Connection> subscription;

    /**
     * `chatCount` and `favoriteCount` start from the stored values read in `onCreate` and are
     * replaced by the count callbacks. The category rows and the header counter display them.
     */
    public CounterStore counters;
    public int chatCount;
    public int favoriteCount;

    /**
     * An empty title makes the collapsed header fall back to the "all connections" string.
     */
    public String connectionTitle = "";
    /**
     * After any load method exactly one of these four flags is true, starting with `showingAll`.
     * `loadOnline` sets `showingChats`, so live events and the next resume reload the full chat
     * list, not the online subset.
     */
    public boolean showingAll = true;
    public boolean showingChats = false;
    public boolean showingVisits = false;
    public boolean showingFavorites = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spotlightItems = new ArrayList<>();
        spotlightAdapter = new SpotlightAdapter(getActivity(), spotlightItems);

        items = new ArrayList<>();
        itemsAdapter = new ConnectionsAdapter(getActivity(), items);

        counters = new CounterStore(getActivity());
        chatCount = counters.getChatCounter();
        favoriteCount = counters.getFavoriteCounter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_connections, container, false);

        me = (AppUser) AppUser.getCurrentUser();

        RecyclerView spotlight = view.findViewById(R.id.spotlight_rv);
        connectionsList = view.findViewById(R.id.connections_rv);


        expansionLayout = view.findViewById(R.id.expansionLayout);
        chatsLayout = view.findViewById(R.id.chats_layout);
        onlineLayout = view.findViewById(R.id.online_layout);
        visitsLayout = view.findViewById(R.id.vitits_layout);
        likesLayout = view.findViewById(R.id.likes_layout);
        favoritesLayout = view.findViewById(R.id.favorites_layout);
        headerIcon = view.findViewById(R.id.icon_header);
        counterText = view.findViewById(R.id.counter_txt);
        connectionTypeText = view.findViewById(R.id.connection_type);
        headerIndicator = view.findViewById(R.id.headerIndicator);
        clearHeader = view.findViewById(R.id.clear_header);
        chatsCounterText = view.findViewById(R.id.chats_counter_txt);
        favoritesCounterText = view.findViewById(R.id.favorites_counter_txt);

        clearChats = view.findViewById(R.id.clear_chats);
        clearOnline = view.findViewById(R.id.clear_online);
        clearVisits = view.findViewById(R.id.clear_visits);
        clearFavorites = view.findViewById(R.id.clear_favorites);


        emptyView = view.findViewById(R.id.empty_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadingLayout = view.findViewById(R.id.loading);
        emptyImage = view.findViewById(R.id.image);
        titleText = view.findViewById(R.id.title);
        briefText = view.findViewById(R.id.brief);
        lineView = view.findViewById(R.id.line_view);

        // All five clear buttons share `clickListener`, which tells the header button from the
        // per-category ones by object identity.
        clearChats.setOnClickListener(clickListener);
        clearOnline.setOnClickListener(clickListener);
        clearVisits.setOnClickListener(clickListener);
        clearFavorites.setOnClickListener(clickListener);
        clearHeader.setOnClickListener(clickListener);


        // The online row starts hidden, although its click handler is still wired below.
        onlineLayout.setVisibility(View.GONE);

        // The badge count comes from the current user object and is tagged with "CONNECTIONS" for
        // the host activity.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).updateNotificationBadge(UiUtils.getNotificationCount(me), 0, "CONNECTIONS");
        }

        setHasOptionsMenu(true);


        // Each `RecyclerView` needs its own `LayoutManager`, because one manager cannot be
        // attached to two lists. This one scrolls horizontally for the spotlight strip.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        spotlight.setAdapter(spotlightAdapter);
        spotlight.setItemViewCacheSize(12);
        spotlight.setHasFixedSize(true);
        spotlight.setNestedScrollingEnabled(true);
        spotlight.setBackgroundResource(R.color.white);
        spotlight.setBackgroundColor(Color.WHITE);
        spotlight.setLayoutManager(linearLayoutManager);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        connectionsList.setAdapter(itemsAdapter);
        connectionsList.setItemViewCacheSize(12);
        connectionsList.setHasFixedSize(true);
        connectionsList.setNestedScrollingEnabled(true);
        connectionsList.setBackgroundResource(R.color.white);
        connectionsList.setBackgroundColor(Color.WHITE);
        connectionsList.setLayoutManager(layoutManager);

        // Zeroes the stored counts while the view is built. The header still shows the field
        // values, so the store and the screen can differ until `onMessageCountLoaded` and
        // `onFavoriteCountLoaded` save fresh counts.
        counters.saveCount("COUNTER_MESSAGES", 0);
        counters.saveCount("COUNTER_FAVORITES", 0);
        loadAll(true);
        updateCounters(chatCount, favoriteCount);

        // When the panel is expanded, the header always reads "all connections" and shows the
        // indicator. On collapse it restores the chosen title, and `updateFilterIcons` then picks
        // icon or counter, and clear button or indicator, from the current flags.
        expansionLayout.addListener((expansionLayout, expanded) -> {
            if ( expanded ) {
                TextHelper.setTextRes(R.string.connection_all_connections, connectionTypeText);
                headerIcon.setVisibility(View.GONE);
                counterText.setVisibility(View.GONE);
                clearHeader.setVisibility(View.GONE);
                headerIndicator.setVisibility(View.VISIBLE);
            } else {
                if (connectionTitle.isEmpty()) {
                    TextHelper.setTextRes(R.string.connection_all_connections, connectionTypeText);
                } else {
                    connectionTypeText.setText(connectionTitle);
                }
                updateFilterIcons(isFiltered, hasCategory);
            }
        });

        // Chats is a category without a filter icon, so once the panel collapses the header shows
        // the chat count and a clear button. `connectionTitle` is read back from the `TextView` so
        // it holds the localized string.
        chatsLayout.setOnClickListener(v -> {
            isFiltered = false;
            hasCategory = true;
            expansionLayout.setExpanded(true);
            TextHelper.setTextRes(R.string.connection_chats, connectionTypeText);
            connectionTitle = connectionTypeText.getText().toString();
            clearChats.setVisibility(View.VISIBLE);
            clearOnline.setVisibility(View.GONE);
            clearVisits.setVisibility(View.GONE);
            clearFavorites.setVisibility(View.GONE);

            setCounterText(chatCount);
            loadChats(true);
        });

        // Online sets `isFiltered`, so the collapsed header shows the online icon instead of a
        // number. It always loads with the overlay.
        onlineLayout.setOnClickListener(v -> {
            isFiltered = true;
            hasCategory = true;
            headerIcon.setImageResource(R.drawable.ic_connections_filter_online);
            expansionLayout.setExpanded(true);
            TextHelper.setTextRes(R.string.connection_online, connectionTypeText);
            connectionTitle = connectionTypeText.getText().toString();
            clearChats.setVisibility(View.GONE);
            clearOnline.setVisibility(View.VISIBLE);
            clearVisits.setVisibility(View.GONE);
            clearFavorites.setVisibility(View.GONE);

            loadOnline();
        });

        // Visits shows the eye icon when collapsed and leaves `counterText` as it was, since no
        // visit count is kept.
        visitsLayout.setOnClickListener(v -> {
            isFiltered = true;
            hasCategory = true;
            headerIcon.setImageResource(R.drawable.ic_navigation_bar_visible);
            expansionLayout.setExpanded(true);
            TextHelper.setTextRes(R.string.connection_visits, connectionTypeText);
            connectionTitle = connectionTypeText.getText().toString();
            clearChats.setVisibility(View.GONE);
            clearOnline.setVisibility(View.GONE);
            clearVisits.setVisibility(View.VISIBLE);
            clearFavorites.setVisibility(View.GONE);

            loadVisits(true);
        });

        // Likes changes neither the list nor the filter flags. Premium users open the liked-you
        // screen; everyone else gets the payments screen with two key/value extras.
        likesLayout.setOnClickListener(v -> {
            expansionLayout.setExpanded(true);
            if ( me.hasPremium() ) {
                UiUtils.openActivity(getActivity(), LikedYouActivity.class);
            } else {
                UiUtils.openActivityWithExtras(getActivity(), PaymentsActivity.class, "PAYMENT_TYPE", "DATOO_PREMIUM", "PREMIUM_TYPE", "DATOO_PREMIUM_LIKED");
            }
        });

        // Favorites, like chats, shows its own count in the collapsed header instead of an icon.
        favoritesLayout.setOnClickListener(v -> {
            isFiltered = false;
            hasCategory = true;
            expansionLayout.setExpanded(true);
            TextHelper.setTextRes(R.string.connection_favorites, connectionTypeText);
            connectionTitle = connectionTypeText.getText().toString();
            clearChats.setVisibility(View.GONE);
            clearOnline.setVisibility(View.GONE);
            clearVisits.setVisibility(View.GONE);
            clearFavorites.setVisibility(View.VISIBLE);

            setCounterText(favoriteCount);
            loadFavorites(true);
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        ParseQuery queryFrom = Connection.createQuery();
        queryFrom.whereEqualTo("fromUser", me);
        queryFrom.whereEqualTo("type", "MESSAGE");

        ParseQuery queryTo = Connection.createQuery();
        queryTo.whereEqualTo("toUser", me);
        queryTo.whereEqualTo("type", "MESSAGE");

        ArrayList<ParseQuery<Connection>> parseQueries = new ArrayList<>();
        parseQueries.add(queryTo);
        parseQueries.add(queryFrom);

        // Constraints added after `ParseQuery.or` apply to the combined query. Only matched
        // message threads where both users still exist are kept, newest update first, with the
        // pointed objects included in the response.
        ParseQuery<Connection> query = ParseQuery.or(parseQueries);
        query.whereEqualTo("messageType", "MATCHED");
        query.orderByDescending("updatedAt");
        query.whereExists("fromUser");
        query.whereExists("toUser");

        query.include("fromUser");
        query.include("toUser");
        query.include("message");
        // On an empty result or an error (`items` is then null), the previous spotlight entries
        // stay in the adapter; only the separator line is hidden.
        query.findInBackground((items, e) -> {
            if ( items != null && items.size() > 0 ) {
                spotlightItems.clear();
                spotlightItems.addAll(items);
                spotlightAdapter.notifyDataSetChanged();
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        });

        // Counts unread message connections sent to this user; `onMessageCountLoaded` stores the
        // result and shows it.
        ParseQuery queryMessage = Connection.createQuery();
        queryMessage.whereEqualTo("toUser", me);
        queryMessage.whereEqualTo("read", false);
        queryMessage.whereEqualTo("type", "MESSAGE");
        queryMessage.countInBackground(this::onMessageCountLoaded);

        // Counts only favorites aimed at this user, not ones this user made.
        ParseQuery queryConnection = Connection.createQuery();
        queryConnection.whereEqualTo("toUser", me);
        queryConnection.whereEqualTo("type", "FAVORITE");
        queryConnection.countInBackground(this::onFavoriteCountLoaded);

        // If the URI does not parse, the stack trace is printed and `client` keeps whatever value
        // it had before, and the subscribe call below uses that value.
        try {
            client = ParseLiveQueryClient.Factory.getClient(new URI(getString(R.string.live_query_url)));
            client.connectIfNeeded();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        ParseQuery liveQueryTo = Connection.createQuery();
        liveQueryTo.whereEqualTo("toUser", me);

        ParseQuery liveQueryFrom = Connection.createQuery();
        liveQueryFrom.whereEqualTo("fromUser", me);

        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();
        queries.add(liveQueryTo);
        queries.add(liveQueryFrom);

        // The OR of "toUser = me" and "fromUser = me" covers every Connection touching the current
        // user, so any CREATE or UPDATE on one of them reaches the handlers below, whatever list
        // is showing.
        // The field keeps this query, so onPause unsubscribes the same query.
        mainQuery = ParseQuery.or(queries);

        // The returned handle is what the handlers attach to and what `onPause` passes back to
        // `unsubscribe`.
        subscription = client.subscribe(mainQuery);

        // A new Connection only changes the list when the all or chats view is active. The visits
        // and favorites views ignore the event until they are reloaded by hand or on resume.
        // Events arrive off the main thread, so the list is changed on the UI thread.
        subscription.handleEvent(SubscriptionHandling.Event.CREATE, (eventQuery, connection) -> requireActivity().runOnUiThread(() -> {
            // loadAll(false) starts a fresh query without the loading overlay. When it returns,
            // its result replaces the whole items list, so the row put on top here only lasts until
            // that reload lands.
            if ( showingAll ) {
                loadAll(false);
                items.add(0, connection);
                itemsAdapter.notifyItemInserted(0);
            } else if ( showingChats ) {
                items.add(0, connection);
                itemsAdapter.notifyItemInserted(0);
                loadChats(false);
            }
        }));

        // Unlike the CREATE handler, this one does not hop to the UI thread. With `showLoading`
        // false, the loaders only set flags and start a query, touching no views before it runs.
        subscription.handleEvent(SubscriptionHandling.Event.UPDATE, (eventQuery, connection) -> {
            if ( showingAll ) {
                loadAll(false);
            } else if ( showingChats ) {
                loadChats(false);
            }
        });

        // Clears the field once the client confirms the unsubscribe.
        subscription.handleUnsubscribe(unsubscribedQuery -> subscription = null);

        // One flag is always true, so some branch always runs. An online view comes back as the
        // full chat list, because `loadOnline` set `showingChats`.
        if ( showingAll ) {
            loadAll(false);
        } else if ( showingChats ) {
            loadChats(false);
        } else if ( showingVisits ) {
            loadVisits(false);
        } else if ( showingFavorites ) {
            loadFavorites(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        client.unsubscribe(mainQuery, subscription);
    }


    /**
     * Set by the category clicks and cleared by `clickListener`. Only the expansion listener reads
     * them, to lay out the collapsed header.
     */
    public boolean isFiltered, hasCategory;

    /**
     * Returns to the "all connections" view. It is registered only on `ImageView`s, so the cast
     * holds. The header button hides every clear button and shows the total counter. A row's clear
     * button hides itself and the header's, and expands the panel. Both paths reload all
     * connections with the overlay.
     */
    public View.OnClickListener clickListener = v -> {
        final ImageView button = (ImageView) v;
        // Resets the header to the total count, since a chats or favorites click had replaced it
        // with a single category's count.
        updateCounters(chatCount, favoriteCount);
        isFiltered = false;
        hasCategory = false;
        TextHelper.setTextRes(R.string.connection_all_connections, connectionTypeText);
        connectionTitle = connectionTypeText.getText().toString();
        if ( button == clearHeader ) {
            clearChats.setVisibility(View.GONE);
            clearOnline.setVisibility(View.GONE);
            clearVisits.setVisibility(View.GONE);
            clearFavorites.setVisibility(View.GONE);
            clearHeader.setVisibility(View.GONE);
            headerIcon.setVisibility(View.GONE);
            counterText.setVisibility(View.VISIBLE);
            headerIndicator.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
            clearHeader.setVisibility(View.GONE);
            expansionLayout.setExpanded(true);
        }
        loadAll(true);
    };

    /**
     * The header total is the sum of both categories. For example, 3 chats and 2 favorites show 3
     * and 2 on the rows and 5 in the header.
     */
    public final void updateCounters(final int chats, final int favorites) {
        chatsCounterText.setText(String.valueOf(chats));
        favoritesCounterText.setText(String.valueOf(favorites));
        setCounterText(chats + favorites);
    }

    public final void setCounterText(final int counter) {
        counterText.setText(String.valueOf(counter));
    }

    /**
     * Two independent switches. `isFiltered` picks the category icon over the number.
     * `hasCategory` picks the clear button over the expand indicator. For example, visits (true,
     * true) shows icon and clear button; chats (false, true) shows number and clear button.
     */
    public final void updateFilterIcons(final boolean isFiltered, final boolean hasCategory) {
        if ( isFiltered ) {
            headerIcon.setVisibility(View.VISIBLE);
            counterText.setVisibility(View.GONE);
        } else {
            headerIcon.setVisibility(View.GONE);
            counterText.setVisibility(View.VISIBLE);
        }

        if ( hasCategory ) {
            clearHeader.setVisibility(View.VISIBLE);
            headerIndicator.setVisibility(View.GONE);
        } else {
            headerIndicator.setVisibility(View.VISIBLE);
            clearHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Each view method checks `isAdded()`, because query callbacks can arrive after the fragment
     * is detached.
     */
    public final void showLoading() {
        if ( isAdded() ) {
            connectionsList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole `emptyLayout` container, unlike `showLoading`, which only swaps its
     * children.
     */
    public final void showList() {
        if ( isAdded() ) {
            emptyLayout.setVisibility(View.GONE);
            connectionsList.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the popularity screen from the activity passed in, not from this fragment's host.
     */
    public void openPopularity(Activity activity) {
        UiUtils.openActivity(activity, PopularityActivity.class);
    }

    /**
     * Leaves `emptyLayout` as it is, so the message shows only where an earlier `showLoading` made
     * that container visible. The load callbacks call it only when `showLoading` was true, and
     * `onOnlineLoaded` follows an unconditional `showLoading`.
     */
    public final void showEmptyState(final String title, final String brief, @DrawableRes int drawableRes) {
        if ( isAdded() ) {
            titleText.setText(title);
            briefText.setText(brief);
            emptyImage.setImageResource(drawableRes);

            emptyView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            connectionsList.setVisibility(View.GONE);
        }
    }

    /**
     * The combined query unites five branches: messages and favorites in both directions, plus
     * visits received. It orders them by last update and includes users, message and call so list
     * rows need no extra fetch.
     */
    public final void loadAll(final boolean showLoading) {
        showingAll = true;
        showingChats = false;
        showingVisits = false;
        showingFavorites = false;

        if ( showLoading ) {
            showLoading();
        }

        ParseQuery queryMessageFrom = Connection.createQuery();
        queryMessageFrom.whereEqualTo("fromUser", me);
        queryMessageFrom.whereEqualTo("type", "MESSAGE");

        ParseQuery queryMessageTo = Connection.createQuery();
        queryMessageTo.whereEqualTo("toUser", me);
        queryMessageTo.whereEqualTo("type", "MESSAGE");

        ParseQuery queryConnectionFrom = Connection.createQuery();
        queryConnectionFrom.whereEqualTo("fromUser", me);
        queryConnectionFrom.whereEqualTo("type", "FAVORITE");

        ParseQuery queryConnectionTo = Connection.createQuery();
        queryConnectionTo.whereEqualTo("toUser", me);
        queryConnectionTo.whereEqualTo("type", "FAVORITE");

        ParseQuery queryVisit = Connection.createQuery();
        queryVisit.whereEqualTo("toUser", me);
        queryVisit.whereEqualTo("type", "VISITOR");


        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();

        queries.add(queryMessageTo);
        queries.add(queryMessageFrom);
        queries.add(queryConnectionFrom);
        queries.add(queryConnectionTo);
        queries.add(queryVisit);

        // The list query is local; the field keeps the live query that onPause unsubscribes.
        ParseQuery<Connection> mainQuery = ParseQuery.or(queries);
        mainQuery.orderByDescending("updatedAt");

        mainQuery.include("fromUser");
        mainQuery.include("toUser");
        mainQuery.include("message");
        mainQuery.include("call");

        mainQuery.findInBackground(new ConnectionsListCallback(this, showLoading));
    }

    public final void loadChats(final boolean showLoading) {
        // Both branches are message connections, and the combined query keeps only the "CHAT"
        // message type, excluding the "MATCHED" threads that the spotlight shows.
        showingAll = false;
        showingChats = true;
        showingVisits = false;
        showingFavorites = false;

        if ( showLoading ) {
            showLoading();
        }

        ParseQuery queryFrom = Connection.createQuery();
        queryFrom.whereEqualTo("fromUser", me);
        queryFrom.whereEqualTo("type", "MESSAGE");

        ParseQuery queryTo = Connection.createQuery();
        queryTo.whereEqualTo("toUser", me);
        queryTo.whereEqualTo("type", "MESSAGE");

        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();
        queries.add(queryTo);
        queries.add(queryFrom);

        ParseQuery<Connection> mainQuery = ParseQuery.or(queries);

        mainQuery.whereEqualTo("messageType", "CHAT");
        mainQuery.whereEqualTo("type", "MESSAGE");

        mainQuery.orderByDescending("updatedAt");

        mainQuery.include("fromUser");
        mainQuery.include("toUser");
        mainQuery.include("message");

        mainQuery.findInBackground(new ChatsListCallback(this, showLoading));
    }

    public final void loadOnline() {
        // Sets `showingChats` rather than a flag of its own, and always shows the overlay whatever
        // the caller.
        showingAll = false;
        showingChats = true;
        showingVisits = false;
        showingFavorites = false;

        showLoading();

        // "Online" means a user object updated at or after UiUtils.getOnlineSinceDate(). Each branch
        // keeps only rows whose other party matches this user subquery.
        Date recent = UiUtils.getOnlineSinceDate();

        final ParseQuery<AppUser> onlineUsers = AppUser.createQuery();

        onlineUsers.whereGreaterThanOrEqualTo("updatedAt", recent);


        ParseQuery queryFrom = Connection.createQuery();
        queryFrom.whereEqualTo("fromUser", me);
        queryFrom.whereEqualTo("type", "MESSAGE");
        // The online test applies to the other party: the recipient when this user sent it, the
        // sender in the branch below.
        queryFrom.whereMatchesQuery("toUser", onlineUsers);

        ParseQuery queryTo = Connection.createQuery();
        queryTo.whereEqualTo("toUser", me);
        queryTo.whereEqualTo("type", "MESSAGE");
        queryTo.whereMatchesQuery("fromUser", onlineUsers);

        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();
        queries.add(queryTo);
        queries.add(queryFrom);

        ParseQuery<Connection> mainQuery = ParseQuery.or(queries);

        mainQuery.whereEqualTo("messageType", "CHAT");
        mainQuery.whereEqualTo("type", "MESSAGE");

        mainQuery.orderByDescending("updatedAt");

        mainQuery.include("fromUser");
        mainQuery.include("toUser");
        mainQuery.include("message");

        mainQuery.findInBackground(this::onOnlineLoaded);
    }

    /**
     * Unlike the other callbacks, it shows an empty state whenever the fragment is added, since
     * `loadOnline` always showed the overlay. A successful non-empty result replaces the list
     * without checking `isAdded()`; `showList` checks it.
     */
    public void onOnlineLoaded(List<Connection> items, ParseException e) {
        if ( e == null ) {
            if (items.size() > 0) {
                this.items.clear();
                this.items.addAll(items);
                itemsAdapter.notifyDataSetChanged();
                showList();
            } else if ( isAdded() ) {
                showEmptyState(getString(R.string.no_chat_yet),
                        getString(R.string.no_chat_yet_explain),
                        R.drawable.ic_tabbar_mess);
            }

        } else if ( isAdded() ) {
            // `OBJECT_NOT_FOUND` is treated as an empty result. `CONNECTION_FAILED` shows the
            // offline message. Any other code puts the exception's own message in the title.
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                showEmptyState(getString(R.string.no_chat_yet),
                        getString(R.string.no_chat_yet_explain),
                        R.drawable.ic_tabbar_mess);
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                showEmptyState(getString(R.string.not_internet_connection),
                        getString(R.string.settings_no_inte),
                        R.drawable.ic_blocker_large_connection_grey1);
            } else {
                showEmptyState(e.getLocalizedMessage(),
                        getString(R.string.error_ocurred),
                        R.drawable.ic_close);
            }
        }
    }

    /**
     * Favorites in both directions, newest created first. Neither message nor call is included,
     * unlike `loadAll`.
     */
    public final void loadFavorites(final boolean showLoading) {
        showingAll = false;
        showingChats = false;
        showingVisits = false;
        showingFavorites = true;

        if ( showLoading ) {
            showLoading();
        }

        ParseQuery queryFrom = Connection.createQuery();
        queryFrom.whereEqualTo("fromUser", me);
        queryFrom.whereEqualTo("type", "FAVORITE");

        ParseQuery queryTo = Connection.createQuery();
        queryTo.whereEqualTo("toUser", me);
        queryTo.whereEqualTo("type", "FAVORITE");

        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();
        queries.add(queryFrom);
        queries.add(queryTo);

        ParseQuery<Connection> mainQuery = ParseQuery.or(queries);
        mainQuery.whereEqualTo("type", "FAVORITE");

        mainQuery.include("toUser");
        mainQuery.include("fromUser");

        mainQuery.orderByDescending("createdAt");

        mainQuery.findInBackground(new FavoritesListCallback(this, showLoading));
    }

    /**
     * Only visits this user received. `fromUser` is not in the include list, so it is not fetched
     * with the results.
     */
    public final void loadVisits(final boolean showLoading) {
        showingAll = false;
        showingChats = false;
        showingVisits = true;
        showingFavorites = false;

        if ( showLoading ) {
            showLoading();
        }

        final ParseQuery<Connection> query = Connection.createQuery();
        query.whereEqualTo("toUser", me);
        query.whereEqualTo("type", "VISITOR");

        query.include("toUser");

        query.orderByDescending("createdAt");

        query.findInBackground(new VisitsListCallback(this, showLoading));
    }

    /**
     * When `showLoading` is false (live events and resume), an empty or failed result changes
     * nothing on screen. For example, a chats reload while offline leaves the current rows in
     * place with no error shown. A non-empty result always replaces the list.
     */
    public void onChatsLoaded(boolean showLoading, List<Connection> list, ParseException e) {
        if ( e == null ) {
            if (list.size() > 0) {
                items.clear();
                items.addAll(list);
                itemsAdapter.notifyDataSetChanged();
                showList();
            } else if ( showLoading && isAdded() ) {
                showEmptyState(getString(R.string.no_chat_yet),
                        getString(R.string.no_chat_yet_explain),
                        R.drawable.ic_tabbar_mess);
            }
        } else {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if ( showLoading && isAdded() ) {
                    showEmptyState(getString(R.string.no_chat_yet),
                            getString(R.string.no_chat_yet_explain),
                            R.drawable.ic_tabbar_mess);
                }
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                if ( showLoading && isAdded() ) {
                    showEmptyState(getString(R.string.not_internet_connection),
                            getString(R.string.settings_no_inte),
                            R.drawable.ic_blocker_large_connection_grey1);
                }
            } else {
                if ( showLoading && isAdded() ) {
                    showEmptyState(e.getLocalizedMessage(),
                            getString(R.string.error_ocurred),
                            R.drawable.ic_close);
                }
            }
        }
    }

    /**
     * Same rules as `onChatsLoaded`: only a non-empty result replaces the list, and empty states
     * appear only when the overlay was shown. The empty title is connection-specific, but the
     * explanation reuses the chat string.
     */
    public void onConnectionsLoaded(boolean showLoading, List<Connection> list, ParseException e) {
        if ( e == null ) {
            if ( list.size() > 0 ) {
                items.clear();
                items.addAll(list);
                itemsAdapter.notifyDataSetChanged();
                showList();
            } else if ( showLoading && isAdded() ) {
                showEmptyState(getString(R.string.no_connection_yet),
                        getString(R.string.no_chat_yet_explain),
                        R.drawable.ic_tabbar_mess);
            }
        } else {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if ( showLoading && isAdded() ) {
                    showEmptyState(getString(R.string.no_connection_yet),
                            getString(R.string.no_chat_yet_explain),
                            R.drawable.ic_tabbar_mess);
                }
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                if ( showLoading && isAdded() ) {
                    showEmptyState(getString(R.string.not_internet_connection),
                            getString(R.string.settings_no_inte),
                            R.drawable.ic_blocker_large_connection_grey1);
                }
            } else {
                if ( showLoading && isAdded() ) {
                    showEmptyState(e.getLocalizedMessage(),
                            getString(R.string.error_ocurred),
                            R.drawable.ic_close);
                }
            }
        }
    }

    /**
     * Like onChatsLoaded, this callback and onVisitsLoaded check isAdded() before reading strings,
     * because the query can finish after the fragment is detached.
     */
    public void onFavoritesLoaded(boolean showLoading, List<Connection> list, ParseException e) {
        if ( e == null ) {
            if ( list.size() > 0 ) {
                items.clear();
                items.addAll(list);
                itemsAdapter.notifyDataSetChanged();
                showList();
            } else if ( showLoading && isAdded() ) {
                // A favorite-specific title, explanation and icon; the error branches match the
                // other callbacks.
                showEmptyState(getString(R.string.no_favorite_yet),
                        getString(R.string.no_favorite_yet_explain),
                        R.drawable.ic_profile_favorite);
            }
        } else {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if ( showLoading && isAdded() ) {
                    showEmptyState(getString(R.string.no_favorite_yet),
                            getString(R.string.no_favorite_yet_explain),
                            R.drawable.ic_profile_favorite);
                }
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                if ( showLoading && isAdded() ) {
                    showEmptyState(getString(R.string.not_internet_connection),
                            getString(R.string.settings_no_inte),
                            R.drawable.ic_blocker_large_connection_grey1);
                }
            } else {
                if ( showLoading && isAdded() ) {
                    showEmptyState(e.getLocalizedMessage(),
                            getString(R.string.error_ocurred),
                            R.drawable.ic_close);
                }
            }
        }
    }

    /**
     * Same handling as the other list callbacks, with visit-specific empty text and the eye icon.
     */
    public void onVisitsLoaded(boolean showLoading, List<Connection> list, ParseException e) {
        if ( e == null ) {
            if ( list.size() > 0 ) {
                items.clear();
                items.addAll(list);
                itemsAdapter.notifyDataSetChanged();
                showList();
            } else if ( showLoading && isAdded() ) {
                showEmptyState(getString(R.string.no_visit_yet),
                        getString(R.string.no_visit_yet_explain),
                        R.drawable.ic_navigation_bar_visible);
            }
        } else {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if ( showLoading && isAdded() ) {
                    showEmptyState(getString(R.string.no_visit_yet),
                            getString(R.string.no_visit_yet_explain),
                            R.drawable.ic_navigation_bar_visible);
                }
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                if ( showLoading && isAdded() ) {
                    showEmptyState(getString(R.string.not_internet_connection),
                            getString(R.string.settings_no_inte),
                            R.drawable.ic_blocker_large_connection_grey1);
                }
            } else {
                if ( showLoading && isAdded() ) {
                    showEmptyState(e.getLocalizedMessage(),
                            getString(R.string.error_ocurred),
                            R.drawable.ic_close);
                }
            }
        }
    }

    /**
     * Saves the unread message count and refreshes the header. The favorite side comes from the
     * store rather than the field, so whichever count arrives last sees the other's saved value:
     * favorites saving 2, then messages 5, shows 5 and 2 and a total of 7. On an error nothing
     * changes.
     */
    public void onMessageCountLoaded(int count, ParseException e) {
        if ( e == null ) {
            counters.saveCount("COUNTER_MESSAGES", count);
            chatCount = count;

            updateCounters(count, counters.getFavoriteCounter());
        }
    }

    /**
     * Mirror of `onMessageCountLoaded` for favorites received, reading the chat side back from the
     * store.
     */
    public void onFavoriteCountLoaded(int count, ParseException e) {
        if ( e == null ) {
            counters.saveCount("COUNTER_FAVORITES", count);
            favoriteCount = count;

            updateCounters(counters.getChatCounter(), count);
        }
    }
}

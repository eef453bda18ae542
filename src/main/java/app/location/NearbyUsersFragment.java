/*
 * Shows a staggered grid of nearby users and a horizontal spotlight strip, both filled by Parse
 * queries built from the current user's stored preferences (distance, age, gender, status) and
 * geopoint. onCreateView wires the views, builds the location request and callback, then asks for
 * location permission. onResume reloads both lists and starts or stops fused location updates, and
 * onPause stops them. A location fix is written into the user's geopoint and saved. The listing
 * path runs loadNearbyUsers, then onUsersLoaded, then, for non-premium users, loadNativeAds and
 * insertNativeAds, which splice ads into the same list. showFilterDialog edits preferences on the
 * user object; confirming saves them and replaces this fragment with a fresh instance so
 * everything reloads.
 */
package app.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.dratelio.android.R;
import com.dratelio.android.app.Application;
import com.dratelio.android.auth.WelcomeActivity;
import com.dratelio.android.home.HomeActivity;
import com.dratelio.android.home.nearby.ManualLocationActivity;
import com.dratelio.android.home.popularity.PopularityActivity;
import com.dratelio.android.modules.rangeBarView.RangeSeekBar;
import com.dratelio.android.utils.CustomStaggeredLayoutManager;

import app.ui.adapters.NearbyAdapter;
import app.ui.adapters.NearbySpotlightAdapter;
import app.model.AppUser;
import app.widgets.dialogs.FilterDialog;
import app.util.UiUtils;
import app.config.TimeThresholds;
import app.helpers.CounterStore;
import app.helpers.SpacingItemDecoration;
import app.widgets.rangebar.RangeChangeListener;
import lib.permissions.PermissionCallback;
import lib.permissions.PermissionManager;
import lib.permissions.PermissionResult;
import lib.permissions.RationaleFinisher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The host activity must be a HomeActivity, because onCreateView and onFilterConfirmed both cast
 * getActivity() or the passed context to it.
 */
public class NearbyUsersFragment extends Fragment {

    public RecyclerView recyclerView;
    /**
     * Typed as Object because insertNativeAds mixes UnifiedNativeAd items in among AppUser rows.
     * This list is handed to userAdapter in onCreate, and later methods change it in place before
     * calling notifyDataSetChanged.
     */
    public List<Object> users;
    public NearbyAdapter userAdapter;
    public CounterStore preferenceStore;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout emptyView;
    public LinearLayout emptyLayout;
    public LinearLayout loadingLayout;
    public LinearLayout explanationLayout;
    public ImageView imageView;
    public TextView titleText;
    public TextView briefText;
    /**
     * The signed-in user, loaded in onCreateView. Its preference fields drive every query here,
     * and the location paths write their fixes into its geopoint.
     */
    public AppUser user;

    public AdLoader adLoader;
    /**
     * Ads delivered by onAdLoaded for the current listing. Every new query and every query result
     * clears this list together with users, so ads are never carried over from an earlier result.
     */
    public List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    /**
     * Built once in onCreateView. requestLocationUpdates and removeLocationUpdates must receive
     * this same instance, or the removal in stopLocationUpdates would not match the registration.
     */
    public LocationCallback locationCallback;

    /**
     * Filled only in onResume: the current user always sits at index 0, followed by any spotlight
     * query results.
     */
    public ArrayList<AppUser> spotlightUsers;
    public NearbySpotlightAdapter spotlightAdapter;

    /**
     * Kept as a field so onFilterConfirmed and the dialog's own click handlers can check
     * isShowing() on, and cancel, the dialog built by the latest showFilterDialog call.
     */
    public FilterDialog filterDialog;

    public NearbyUsersFragment() {
        // Required empty public constructor
    }

    /**
     * Static bridge that lets the anonymous permission callback reach startLocationUpdates on a
     * given fragment.
     */
    public static void restartLocationUpdates(NearbyUsersFragment frag) {
        frag.startLocationUpdates();
    }

    /**
     * Maps the checked radio id to the prefGender value that loadNearbyUsers filters on. An id
     * outside the three leaves the value unchanged. This only changes the in-memory user;
     * onFilterConfirmed saves it.
     */
    public static void setGenderPref(AppUser user, RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.radio_male) {
            user.put("prefGender", "male");
        } else if (checkedId == R.id.radio_female) {
            user.put("prefGender", "female");
        } else if (checkedId == R.id.radio_both) {
            user.put("prefGender", "both");
        }
    }

    /**
     * Writes prefStatus as all, online or new, the three cases loadNearbyUsers switches on. Any
     * other id leaves the stored value as it was, and nothing is saved here.
     */
    public static void setStatusPref(AppUser user, RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.radio_filter_all) {
            user.put("prefStatus", "all");
        } else if (checkedId == R.id.radio_filter_online) {
            user.put("prefStatus", "online");
        } else if (checkedId == R.id.radio_filter_new) {
            user.put("prefStatus", "new");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than onCreateView, so the lists and adapters belong to the
        // fragment instance and are reused when only its view is rebuilt.
        users = new ArrayList<>();
        userAdapter = new NearbyAdapter(getActivity(), users);

        spotlightUsers = new ArrayList<>();
        spotlightAdapter = new NearbySpotlightAdapter(getActivity(), spotlightUsers);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_users_near, container, false);
        refreshLayout = v.findViewById(R.id.swiperefreshlayout);
        recyclerView = v.findViewById(R.id.rvChat);
        emptyView = v.findViewById(R.id.empty_view);
        emptyLayout = v.findViewById(R.id.empty_layout);
        loadingLayout = v.findViewById(R.id.loading);
        imageView = v.findViewById(R.id.image);
        titleText = v.findViewById(R.id.title);
        briefText = v.findViewById(R.id.brief);
        this.explanationLayout = v.findViewById(R.id.nearby_explanation);
        final Button explanationButton = v.findViewById(R.id.peopleNearby_explanationButton);
        RecyclerView spotlightRecycler = v.findViewById(R.id.spotlight_rv);

        // fetchInBackground does not block, so the toolbar count and the location checks below
        // read the values already loaded.
        user = AppUser.loadCurrentUser();
        user.fetchInBackground();
        preferenceStore = new CounterStore(getContext());
        explanationLayout.setVisibility(View.GONE);

        // Load Location Permission
        PermissionManager.init(Objects.requireNonNull(getActivity()));
        // The toolbar shows the number of active filters next to the filter icon. The cast fails
        // unless the host is HomeActivity.
        if (getActivity() != null) {
            ((HomeActivity) getActivity())
                    .setToolbarAction(UiUtils.getActiveFilterCount(user), R.drawable.ic_navigation_bar_filter, "NEAR_BY");
        }

        setHasOptionsMenu(true);
        refreshLayout.setRefreshing(false);

        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Asks for high-accuracy fixes about every 10 seconds and accepts them as often as every 5
        // seconds. startLocationUpdates checks the device settings against this request.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10_000L);
        locationRequest.setFastestInterval(5_000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Registered by onResume and onLocationSettingsResult and removed by stopLocationUpdates.
        // Because of the Looper passed there, it runs on the main thread.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // update user location preference
                if (!user.isPrefLocationType()) return;

                // Nothing is written when the user prefers a manual location. Otherwise each fix
                // in the batch overwrites geopoint and starts its own save, so with three fixes
                // the last one is the value left on the user.
                List<Location> locationList =  locationResult.getLocations();
                for (Location loc : locationList) {
                    ParseGeoPoint geopoint = new ParseGeoPoint(loc.getLatitude(), loc.getLongitude());
                    user.put("geopoint", geopoint);
                    user.setHasGeopoint(true);
                    user.saveInBackground();
                }
            }
        };

        // The grid stays hidden behind the loading layout until onUsersLoaded calls showContent.
        showLoading();

        // The spotlight strip scrolls sideways, while the main list below uses a three-column
        // vertical staggered grid.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL); // HORIZONTAL

        spotlightRecycler.setAdapter(spotlightAdapter);
        spotlightRecycler.setItemViewCacheSize(12);
        spotlightRecycler.setHasFixedSize(true);
        spotlightRecycler.setNestedScrollingEnabled(true);
        spotlightRecycler.setBackgroundResource(R.color.white);
        spotlightRecycler.setBackgroundColor(Color.WHITE);
        spotlightRecycler.setLayoutManager(llm);

        this.recyclerView.setAdapter(userAdapter);

        CustomStaggeredLayoutManager sglm = new CustomStaggeredLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // Adds spacing between grid cells from two dimension resources.
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.rv_spance_4),
                getResources().getDimensionPixelOffset(R.dimen.rv_spance_60)));
        this.recyclerView.setItemViewCacheSize(100);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(true);
        // With no item animator, the full-list notifyDataSetChanged calls redraw without change
        // animations.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setBackgroundResource(R.color.white);
        this.recyclerView.setBackgroundColor(Color.WHITE);
        this.recyclerView.setLayoutManager(sglm);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // The swipe spinner is cleared at once; loadNearbyUsers shows its own loading layout while
        // the query runs.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(false);
            loadNearbyUsers(user);
        });

        // Dismissing the explanation stores IS_NEARBY_NEW as false, so onUsersLoaded does not show
        // it again.
        explanationButton.setOnClickListener(view -> {
            preferenceStore.putBoolean("IS_NEARBY_NEW", false);
            explanationLayout.setVisibility(View.GONE);
        });

        // Does nothing unless the user prefers device location; on grant it stores the last known
        // location.
        requestLocationPermission();

        return v;
    }

    public void openPopularity(Activity mActivity) {
        UiUtils.openActivity(mActivity, PopularityActivity.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are also passed to PermissionManager, which was given the callbacks in
        // PermissionManager.request.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button triggers back navigation, and the call still falls through to the
        // superclass handler.
        if (item.getItemId() == android.R.id.home) {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // load permission
        PermissionManager.init(Objects.requireNonNull(getActivity()));

        // load users
        loadNearbyUsers(user);

        // spotlight
        spotlightUsers.clear();
        // The current user is shown at once. Query results replace the list only when at least one
        // is found, so with no matches the strip keeps just the current user.
        spotlightUsers.add(user);
        spotlightAdapter.notifyDataSetChanged();
        // A one-element list holding the current user. whereNotContainedIn on blockedUsers then
        // drops anyone whose blockedUsers array contains this user.
        ArrayList<AppUser> blocked = new ArrayList<>();
        blocked.add(user);
        ParseQuery<AppUser> spotlightQuery = AppUser.createQuery();

        spotlightQuery.whereNotEqualTo("objectId", user.getObjectId());
        spotlightQuery.whereEqualTo("hasGeopoint", true);
        spotlightQuery.whereExists("photos");
        spotlightQuery.whereExists("name");
        spotlightQuery.whereExists("birthday");
        // Limits results to the user's distance filter in kilometres around the stored geopoint.
        spotlightQuery.whereWithinKilometers(
                "geopoint", user.getGeopoint(), user.getDistanceFilter());

        // exclude hidden users
        spotlightQuery.whereNotEqualTo("privacyAlmostInvisible", true);
        spotlightQuery.whereNotContainedIn("blockedUsers", blocked);
        // Only users whose getMoreVisits date is now or later qualify. Ascending order puts the
        // soonest to expire first.
        spotlightQuery.whereGreaterThanOrEqualTo("getMoreVisits", new Date());
        spotlightQuery.orderByAscending("getMoreVisits");

        spotlightQuery.whereNotEqualTo("activationStatus", true);

        spotlightQuery.findInBackground((objects, e) -> {
            if (objects != null && objects.size() > 0) {
                spotlightUsers.clear();
                spotlightUsers.add(user);
                spotlightUsers.addAll(objects);
                spotlightAdapter.notifyDataSetChanged();
            }
        });

        // update user location preference
        // Updates start only once location permission is granted; without it the request throws.
        if (user.isPrefLocationType() && PermissionManager.granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Updates are delivered on the main looper, so the callback can touch user and the
            // views directly.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } else {
            // When a manual location is preferred or permission is missing, any running updates
            // are removed instead.
            stopLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so location updates never run while the fragment is paused.
        stopLocationUpdates();
    }

    /**
     * Builds the filter bottom sheet and seeds its controls from the user's current preferences.
     * It then attaches listeners that write each change straight onto user; only the confirm
     * button saves.
     */
    public void showFilterDialog(AppUser user, Activity context) {
        filterDialog = new FilterDialog(context);
        filterDialog.setContentView(R.layout.layout_nearby_filter);

        BottomSheetBehavior behavior = filterDialog.getBehavior();
        // The sheet opens fully expanded rather than peeking.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        filterDialog.setCancelable(true);
        filterDialog.show();
        filterDialog.setCanceledOnTouchOutside(true);

        ProgressBar loadingView = filterDialog.findViewById(R.id.loading);
        LinearLayout contentView = filterDialog.findViewById(R.id.content);
        FrameLayout locationButton = filterDialog.findViewById(R.id.locationInput);
        TextView location = filterDialog.findViewById(R.id.cityLabel);
        TextView rangeBarAgeValue = filterDialog.findViewById(R.id.rangeBarLabel);
        RadioGroup genderGroup = filterDialog.findViewById(R.id.gender_radio_group);
        RadioGroup filter = filterDialog.findViewById(R.id.filter_radio_group);
        ImageView filterDecline = filterDialog.findViewById(R.id.filter_decline);
        ImageView filterConfirm = filterDialog.findViewById(R.id.filter_confirm);
        RangeSeekBar rangeBar = filterDialog.findViewById(R.id.rangeBar);
        TextView rangeBarDistanceValue = filterDialog.findViewById(R.id.rangeBarDistanceLabel);
        RangeSeekBar rangeBarDistance = filterDialog.findViewById(R.id.rangeBar_distance);
        RadioButton maleGender = filterDialog.findViewById(R.id.radio_male);
        RadioButton femaleGender = filterDialog.findViewById(R.id.radio_female);
        RadioButton bothGender = filterDialog.findViewById(R.id.radio_both);
        RadioButton filterAll = filterDialog.findViewById(R.id.radio_filter_all);
        RadioButton filterOnline = filterDialog.findViewById(R.id.radio_filter_online);
        RadioButton filterNew = filterDialog.findViewById(R.id.radio_filter_new);

        // Content stays invisible while the controls are seeded; it is shown again once every
        // control holds the stored values.
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        // The label shows the people-nearby text when device location is preferred or no city is
        // stored; otherwise it shows the stored city.
        if (user.isPrefLocationType() || user.getLocation().isEmpty()) {
            location.setText(R.string.people_nearby);
        } else {
            location.setText(user.getLocation());
        }

        if (rangeBar != null) {
            rangeBar.setSeekBarMode(2);
            // The age selector spans 18 to 80 with both thumbs starting at the stored minimum and
            // maximum age.
            rangeBar.setRange(18f, 80f);
            rangeBar.setProgress(user.getPrefMinAge(), user.getPrefMaxAge());
            rangeBar.setTickMarkMode(0);
            rangeBar.setTickMarkGravity(1);
        }

        if (rangeBarDistance != null) {
            rangeBarDistance.setSeekBarMode(1);
            // The distance selector spans 2 to 1000, with its single value starting at the stored
            // distance filter.
            rangeBarDistance.setRange(2f, 1000f);
            rangeBarDistance.setValue(user.getDistanceFilter());
            rangeBarDistance.setTickMarkMode(0);
            rangeBarDistance.setTickMarkGravity(1);
        }

        if (rangeBarAgeValue != null) {
            // Shows the age span as, for example, "25 - 40" for a minimum of 25 and a maximum of
            // 40.
            rangeBarAgeValue.setText(
                    String.format(Locale.US, "%d"+" - "+"%d",
                            user.getPrefMinAge(), user.getPrefMaxAge()));
        }

        if (rangeBarDistanceValue != null) {
            rangeBarDistanceValue.setText(
                    String.format(Locale.US, Application.getInstance().getString(R.string.distance_range_filter),
                            user.getDistanceFilter()));
        }

        // The refresh does not block; every control above was already seeded from the values
        // loaded before it.
        user.fetchInBackground();

        // gender preference
        String pref = user.getPrefGender();
        // A stored value other than the three leaves every gender button unchecked.
        switch (pref) {
            case "male":
                maleGender.setChecked(true);
                break;
            case "female":
                femaleGender.setChecked(true);
                break;
            case "both":
                bothGender.setChecked(true);
                break;
        }

        // filter preference
        String filterPreference;
        // A missing prefStatus is treated as "all", matching the fallback in loadNearbyUsers.
        if (user.getString("prefStatus") != null) {
            filterPreference = user.getString("prefStatus");
        } else {
            filterPreference = "all";
        }

        switch (filterPreference) {
            case "all":
                filterAll.setChecked(true);
                break;
            case "online":
                filterOnline.setChecked(true);
                break;
            case "new":
                filterNew.setChecked(true);
                break;
        }

        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // Listeners
        if (genderGroup != null) {
            // Attached after the setChecked calls above, so seeding the buttons does not write
            // back into user.
            genderGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                setGenderPref(user, radioGroup, checkedId);
            });
        }

        if (filter != null) {
            filter.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                setStatusPref(user, radioGroup, checkedId);
            });
        }

        // The float thumb values are cut to ints, so 34.9 is stored as 34. The label and both age
        // bounds update on every move.
        rangeBar.setOnRangeChangedListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                rangeBarAgeValue.setText(
                        String.format(Locale.US, "%d"+" - "+"%d", (int) leftValue, (int) rightValue));
                user.setPrefMinAge((int) leftValue);
                user.setPrefMaxAge((int) rightValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // Only the left value is read, because this bar holds a single value. For example, 250.6
        // is stored as distanceFilter 250 and shown in the label.
        rangeBarDistance.setOnRangeChangedListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue,
                                      boolean isFromUser) {
                rangeBarDistanceValue.setText(
                        String.format(
                                Locale.US,
                                Application.getInstance().getString(R.string.distance_range_filter),
                                (int)leftValue));
                user.put("distanceFilter", (int)leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        if (filterDecline != null) {
            // Decline only closes the sheet and issues no save, but edits made through the
            // listeners are already on the in-memory user.
            filterDecline.setOnClickListener(view -> {
                if (filterDialog.isShowing()) {
                    filterDialog.cancel();
                }
            });
        }

        if (filterConfirm != null) {
            filterConfirm.setOnClickListener(view -> onFilterConfirmed(user, context, view));
        }

        if (locationButton != null) {
            // Closes the sheet and opens ManualLocationActivity, where the city is chosen.
            locationButton.setOnClickListener(view -> {
                if (filterDialog.isShowing()) {
                    filterDialog.cancel();
                }
                UiUtils.openActivity(context, ManualLocationActivity.class);
            });
        }
    }

    /**
     * Does nothing when a manual location is preferred. When permission is granted, it reads the
     * last known location. A null location or a failed lookup falls back to startLocationUpdates.
     * Unlike the fragment's own onLocationReceived, this path saves without a callback and does
     * not reload the list.
     */
    public final void requestLocationPermission() {
        if (!user.isPrefLocationType()) return;

        // Check Accepted Permissions
        String[] perms = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION };

        PermissionManager.request(new PermissionCallback() {
            @Override
            public void onRationale(RationaleFinisher rationaleFinisher, String... permissionsDenied) {
                // Shows the permission-required message and hands over the finisher it received.
                PermissionManager.showRationale(null,
                        getString(R.string.msg_permission_required),
                        null,
                        rationaleFinisher);
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onResult(PermissionResult result) {
                if (result.isGranted()) {

                    // get location
                    Task<Location> task = locationClient.getLastLocation();
                    // The success listener is scoped to the activity. requireNonNull throws if the
                    // fragment is no longer attached when permission is granted.
                    task.addOnSuccessListener(Objects.requireNonNull(getActivity()), this::onLocationReceived);
                    task.addOnFailureListener(e -> restartLocationUpdates(NearbyUsersFragment.this));

                }
            }

            public void onLocationReceived(Location location) {
                if (location != null) {
                    ParseGeoPoint geopoint = new ParseGeoPoint(
                            location.getLatitude(), location.getLongitude());
                    user.put("geopoint", geopoint);
                    user.setHasGeopoint(true);
                    user.saveInBackground();
                } else {
                    restartLocationUpdates(NearbyUsersFragment.this);
                }
            }
        }, perms);
    }

    @SuppressLint("MissingPermission")
    public final void fetchLastLocation() {
        if (!user.isPrefLocationType()) return;

        Task<Location> task = locationClient.getLastLocation();
        task.addOnSuccessListener(Objects.requireNonNull(getActivity()), this::onLocationReceived);
        task.addOnFailureListener(e -> startLocationUpdates());
    }

    /**
     * Stores the fix and saves with a SaveResultCallback built on this fragment. A null result
     * means no cached location exists, so live updates are started to get one.
     */
    public void onLocationReceived(Location location) {
        if (location != null) {
            ParseGeoPoint geopoint = new ParseGeoPoint(
                    location.getLatitude(), location.getLongitude());
            user.put("geopoint", geopoint);
            user.setHasGeopoint(true);
            user.saveInBackground(new SaveResultCallback(this));
        } else {
            startLocationUpdates();
        }
    }

    /**
     * On a successful save, the list reloads around the new geopoint. Otherwise the empty view
     * shows the location error text.
     */
    public void onLocationSaved(ParseException e) {
        if (e == null) {
            loadNearbyUsers(user);
        } else {
            showContent(false);
            imageView.setImageResource(R.drawable.ic_location);
            titleText.setText(R.string.permission_alert);
            briefText.setText(R.string.faailed_try_again);
        }
    }

    /**
     * Checks the device's location settings against locationRequest before subscribing. On
     * success, onLocationSettingsResult registers the updates. A resolvable failure opens the
     * system resolution dialog with request code 1123. Other failures, and a dialog that cannot be
     * launched, end here with no further action.
     */
    public final void startLocationUpdates() {
        // A detached fragment has no activity to build the settings client from.
        if (getActivity() == null) {
            return;
        }

        ArrayList<LocationRequest> locations = new ArrayList<>();
        if (locationRequest != null) {
            locations.add(locationRequest);
        }

        LocationServices.getSettingsClient(getActivity())
                .checkLocationSettings(new LocationSettingsRequest.Builder()
                        .addAllLocationRequests(locations)
                        .build())
                .addOnSuccessListener(getActivity(), this::onLocationSettingsResult)
                .addOnFailureListener(getActivity(), e -> {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(getActivity(), 1123);
                        } catch (IntentSender.SendIntentException ignored) {

                        }
                    }
                });
    }

    /**
     * Checks the preference again, since the user may have switched to a manual location while the
     * settings check ran.
     */
    public void onLocationSettingsResult(LocationSettingsResponse response) {
        if (user.isPrefLocationType()) {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } else {
            stopLocationUpdates();
        }
    }

    public final void stopLocationUpdates() {
        // Called from onPause, from onResume and from onLocationSettingsResult, including when no
        // updates were registered.
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Closes the sheet, starts the save of the edited preferences, then swaps a new
     * NearbyUsersFragment into frame_layout so its onCreateView and onResume run again with the
     * new filters. The swap does not wait for the background save to finish.
     */
    public void onFilterConfirmed(AppUser user, Activity context, View view) {
        if  (filterDialog.isShowing()) {
            filterDialog.cancel();
        }

        user.saveInBackground();
        user.fetchIfNeededInBackground();

        FragmentManager manager = ((HomeActivity) context).getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.frame_layout, new NearbyUsersFragment())
                .commit();
    }

    /**
     * Load all the nearby users for the current user.
     * The users returned are within a distance perimeter of the current user and do not return
     * hidden users or users that previously blocked the current user.
     */
    public final void loadNearbyUsers(AppUser user) {
        // The null check reads the argument's geopoint, while the query reads the field user.
        // Every caller in this class passes that same field.
        ParseGeoPoint geopoint = user.getGeopoint();

        if (geopoint != null) {
            // Old rows and ads are dropped before the query, so a failed or empty result never
            // shows stale items.
            showLoading();

            users.clear();
            nativeAds.clear();

            // exclude blocked users
            ArrayList<AppUser> blocked = new ArrayList<>();
            blocked.add(this.user);

            ParseQuery<AppUser> query = AppUser.createQuery();
            query.whereNotEqualTo("objectId", this.user.getObjectId());
            query.whereEqualTo("hasGeopoint", true);
            query.whereExists("photos");
            query.whereExists("birthday");
            query.whereExists("name");
            query.whereExists("uid");
            query.whereExists("gender");
            // Both age bounds are inclusive: with 25 to 40, users aged exactly 25 or 40 are kept.
            query.whereGreaterThanOrEqualTo("age", this.user.getPrefMinAge());
            query.whereLessThanOrEqualTo("age", this.user.getPrefMaxAge());
            query.whereNotEqualTo("privacyAlmostInvisible", true);
            query.whereNotContainedIn("blockedUsers", blocked);
            query.whereNotEqualTo("activationStatus", true);
            query.whereWithinKilometers(
                    "geopoint", this.user.getGeopoint(), this.user.getDistanceFilter());

            // filter women and men
            if (!this.user.getPrefGender().equals("both")) {
                // A gender filter is added only when the preference is not "both".
                query.whereEqualTo("gender", this.user.getPrefGender());
            }

            // A missing prefStatus counts as "all". Each case picks the ordering, and "online"
            // also limits results to recently updated users.
            String filter = this.user.getString("prefStatus") != null? this.user.getString("prefStatus") : "all";
            switch (filter) {
                case "all": {
                    query.orderByAscending("createdAt");
                    break;
                }
                case "online": {
                    query.orderByAscending("updatedAt");
                    // "online" keeps only users whose updatedAt is on or after the cutoff from
                    // UiUtils.getOnlineSinceDate.
                    Date checkDate = UiUtils.getOnlineSinceDate();
                    query.whereGreaterThanOrEqualTo("updatedAt", checkDate);
                    break;
                }
                case "new":
                    query.orderByDescending("createdAt");
                    break;
                default:
                    // moveToTop ordering applies only to a stored status other than the three
                    // values setStatusPref writes.
                    query.orderByAscending("moveToTop");
            }

            // Results are capped at 100, so loadNativeAds asks for at most 16 ads.
            query.setLimit(100);
            query.findInBackground(this::onUsersLoaded);

            // Each load also runs requestLocationPermission, which refreshes the saved geopoint
            // from the last known location when permission is granted.
            requestLocationPermission();
        } else {
            // With no geopoint there is nothing to search around. The location-not-found state is
            // shown and a fix is sought: through a runtime permission request on API 23 and above,
            // or directly through fetchLastLocation below it.
            showContent(false);
            imageView.setImageResource(R.drawable.ic_location);
            titleText.setText(R.string.loca_n_found);
            briefText.setText(R.string.trying_update);
            // Check Accepted Permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION };

                PermissionManager.request(new FragmentPermissionListener(this), perms);
            } else {
                fetchLastLocation();
            }
        }
    }

    /**
     * Receives the Parse find result. A non-empty list fills the grid, an empty list shows the
     * no-people state, and a null list is handled by the exception's error code.
     */
    public void onUsersLoaded(List<AppUser> userList, ParseException e) {
        if (userList != null) {
            if (userList.size() > 0) {
                this.users.clear();
                this.nativeAds.clear();

                // The explanation panel appears only the first time results arrive, because the
                // flag is cleared straight away.
                if (preferenceStore.getBoolean("IS_NEARBY_NEW", true)) {
                    explanationLayout.setVisibility(View.VISIBLE);
                    preferenceStore.putBoolean("IS_NEARBY_NEW", false);
                }

                this.users.addAll(userList);
                // Clearing the recycled view pool stops views built for the previous list from
                // being reused for the new items.
                recyclerView.getRecycledViewPool().clear();
                // The notify is posted to the RecyclerView's queue instead of being called
                // directly from the query callback.
                recyclerView.post(() -> userAdapter.notifyDataSetChanged());

                // Premium users get no ads. isAdded guards loadNativeAds, which needs an attached
                // activity.
                if (!this.user.hasPremium()) {
                    if (isAdded()) {
                        loadNativeAds();
                    }
                }

                showContent(true);
            } else {
                // An empty result shows the empty layout with the no-people-nearby message.
                showContent(false);
                this.users.clear();
                this.nativeAds.clear();
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                imageView.setImageResource(R.drawable.ic_users);
                titleText.setText(R.string.you_dont_have_any_people_near);
                briefText.setText(R.string.no_one_found_update);
            }

            // Stops the swipe spinner, if it is showing, on both the empty and non-empty paths.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            this.users.clear();
            this.nativeAds.clear();

            showContent(false);

            switch (e.getCode()) {
                case ParseException.CONNECTION_FAILED: {
                    imageView.setImageResource(R.drawable.ic_blocker_large_connection_grey1);
                    titleText.setText(R.string.not_internet_connection);
                    briefText.setText(R.string.settings_no_inte);
                    break;
                }
                // Invalid session token
                case ParseException.INVALID_SESSION_TOKEN: {
                    // An invalid session signs the user out and restarts at WelcomeActivity as the
                    // new root.
                    ParseUser.logOut();
                    UiUtils.openActivityAsRoot(getActivity(), WelcomeActivity.class);
                    break;
                }
                default: {
                    imageView.setImageResource(R.drawable.ic_close);
                    titleText.setText(R.string.error_ocurred);
                    // Any other error shows the exception's localized message under a generic
                    // title.
                    briefText.setText(e.getLocalizedMessage());
                }
            }

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * Loading state: the empty layout is shown holding only the progress layout, while the grid,
     * the empty view and the explanation are hidden.
     */
    public final void showLoading() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        explanationLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * With true, the empty layout is hidden and the grid shown. With false, the empty view is
     * shown and the grid hidden, and emptyLayout keeps the visibility it already had. The loading
     * layout is hidden either way.
     */
    public final void showContent(boolean load) {
        if (load) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Requests one ad per six users in the current list, using integer division: 100 users ask for
     * 16 ads and 5 users ask for 0. Each ad arrives in onAdLoaded, and failures arrive in
     * onAdFailedToLoad.
     */
    public final void loadNativeAds() {
        if (getActivity() == null) {
            return;
        }

        final int interval = users.size() / 6;

        TimeThresholds.startAds();
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forUnifiedNativeAd(this::onAdLoaded);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                // When the final request of the batch fails, the ads that did load are still
                // inserted.
                if (!adLoader.isLoading()) {
                    insertNativeAds();
                }
            }
        });

        adLoader = builder.build();

        // Load the native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), interval);
    }

    /**
     * Inserts one ad after every six users, cycling through the loaded ads until the end of the
     * list is passed. Index steps by 7 because each insertion itself adds an item. For example,
     * with 20 users and 2 ads, the ads land at 6 and 13, and a third (the first ad again) lands at
     * 20. The adapter is notified once the loop ends, however it ends.
     */
    public final void insertNativeAds() {
        // With no ads loaded, the list is left as it is and the adapter is not notified.
        if (this.nativeAds.size() <= 0) {
            return;
        }
        int offset = 6;
        int index = offset;

        // insert an ad after every 6 users, cycling through the loaded ads
        ad: while (index < users.size()) {

            for (UnifiedNativeAd nativeAd : nativeAds) {
                users.add(index, nativeAd);

                index += offset;
                index++;
                if (index > users.size()) {
                    break ad;
                }
            }
        }
        // One notify after all the insertions, posted like the one in onUsersLoaded.
        recyclerView.post(() -> userAdapter.notifyDataSetChanged());
    }

    /**
     * Collects each ad as it arrives. Insertion waits until the loader reports it is no longer
     * loading, so the ads collected by then are placed in one pass.
     */
    public void onAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        nativeAds.add(unifiedNativeAd);
        if (!adLoader.isLoading()) {
            insertNativeAds();
        }
    }

}

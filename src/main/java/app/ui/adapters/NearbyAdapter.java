/*
 * Feeds a staggered grid where ads span the full row and users take one cell. getItemViewType
 * tells the two apart with instanceof UnifiedNativeAd, and onCreateViewHolder and onBindViewHolder
 * use the same 1/0 code to pick the holder and the binding path. User rows compare each user's
 * geopoint, privacy flags and update time with AppUser.loadCurrentUser() to decide the badge,
 * distance text and online dot.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dratelio.android.R;
import com.dratelio.android.modules.circularimageview.CircleImageView;

import app.config.TimeThresholds;
import app.model.AppUser;
import app.util.ChatNavigator;
import app.util.UiUtils;
import shared.ui.view.helpers.ViewHelpers;

import java.util.List;
import java.util.Locale;

/**
 * Grid of nearby users mixed with native ads; items holds either a UnifiedNativeAd or an AppUser and
 * nothing else.
 */
public class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is read directly at each position, so callers that change it must notify the
     * adapter.
     */
    public List<Object> items;
    public Activity activity;

    public NearbyAdapter(Activity activity, List<Object> items) {
        this.items = items;
        this.activity = activity;
        // Stable ids require getItemId to return a fixed id per item: the ad's hashCode or the
        // user's uid.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Any item that is not UnifiedNativeAd is cast to AppUser, so any other type throws
        // ClassCastException.
        return items.get(position) instanceof UnifiedNativeAd ? items.get(position).hashCode() : ((AppUser) items.get(position)).getUid();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks an ad and 0 a user; onCreateViewHolder and onBindViewHolder rely on the same
        // codes.
        return items.get(position) instanceof UnifiedNativeAd ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Ad rows and user rows follow separate paths chosen by the same type code used for
        // inflation.
        if (getItemViewType(position) == 1) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
            UnifiedNativeAdView adView = ((NativeAdViewHolder) viewHolder).adView;

            // The asset views were registered in NativeAdViewHolder, so these casts need the ad
            // layout to use a TextView for headline and body and a Button for the call to action;
            // setNativeAd runs only after all assets are filled.
            TextView headlineView = (TextView) adView.getHeadlineView();
            headlineView.setText(nativeAd.getHeadline());

            TextView bodyView = (TextView) adView.getBodyView();
            bodyView.setText(nativeAd.getBody());

            Button callToActionView = (Button) adView.getCallToActionView();
            callToActionView.setText(nativeAd.getCallToAction());

            NativeAd.Image icon = nativeAd.getIcon();

            // Missing optional assets are made INVISIBLE rather than GONE, so they keep their
            // space in the ad layout; each is set on every bind because an ad holder can be reused
            // for another ad.
            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd);
            ((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(true);
        } else {
            // This branch assumes an AppUser, since getItemViewType returned 0, and limits the
            // cell to one column; the layout params cast needs a StaggeredGridLayoutManager.
            final AppUser user = (AppUser) items.get(position);
            UserViewHolder holder = (UserViewHolder) viewHolder;

            holder.nameView.setText(user.getFirstName());
            holder.avatarView.setClipToOutline(true);
            ((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(false);

            //Load image
            UiUtils.loadAvatar(user, holder.avatarView);
            // This holder is marked not recyclable, so RecyclerView does not reuse its view for
            // other positions.
            holder.setIsRecyclable(false);

            //Badge only is shown if user location is in parameters
            if (user.getGeopoint() != null && AppUser.loadCurrentUser().getGeopoint() != null) {

                //Local community - <= 1KM
                if (user.getGeopoint().distanceInKilometersTo(AppUser.loadCurrentUser().getGeopoint()) <= 1) {
                    // A user 0.8 km away gets the badge and no distance text; the distance is
                    // recomputed in each branch from both geopoints.
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.distanceView.setVisibility(View.GONE);

                } else if (user.getGeopoint().distanceInKilometersTo(AppUser.loadCurrentUser().getGeopoint()) <= 20) {    //Near is <= 20KM
                    // Between 1 and 20 km, e.g. 5.234 km, the text reads "5.23 km"; Locale.US
                    // keeps the dot as decimal separator whatever the device locale.
                    holder.badgeView.setVisibility(View.GONE);

                    // Distance is shown only when neither user hides it
                    if (AppUser.loadCurrentUser().isDistanceHidden())
                        holder.distanceView.setVisibility(View.GONE);
                    else if (user.isDistanceHidden())
                        holder.distanceView.setVisibility(View.GONE);
                    else {
                        holder.distanceView.setVisibility(View.VISIBLE);
                        holder.distanceView.setText(String.format(Locale.US, "%.2f km", user.getGeopoint().distanceInKilometersTo(AppUser.loadCurrentUser().getGeopoint())));
                    }
                } else {
                    // Beyond 20 km neither badge nor distance shows.
                    holder.distanceView.setVisibility(View.GONE);
                    holder.badgeView.setVisibility(View.GONE);
                }
            } else {
                // Without both geopoints no distance can be computed, so both views are hidden.
                holder.distanceView.setVisibility(View.GONE);
                holder.badgeView.setVisibility(View.GONE);
            }

            // The profile opens only for a user that has an object id.
            holder.avatarView.setOnClickListener(view -> {
                if (user.getObjectId() != null)
                    ChatNavigator.openUserProfile(activity, user, false);
            });

            /*
             *  Show Online Status depending on user's data
             */
            if (user.getLastOnline() != null) {
                // Status appears only when neither user hides it.
                if (AppUser.loadCurrentUser().isOnlineStatusHidden())
                    holder.statusView.setVisibility(View.GONE);
                else {
                    // The viewer's own hidden flag is checked first, then the shown user's; either
                    // one hides the dot.
                    if (user.isOnlineStatusHidden())
                        holder.statusView.setVisibility(View.GONE);
                    else {
                        // Elapsed time is measured from updatedAt once lastOnline is known to be
                        // set. The offline test runs first, so orange is reachable only when
                        // OFFLINE_AFTER_MILLIS exceeds AWAY_AFTER_MILLIS; elapsed time between the
                        // two gives orange, below both gives green, above the offline limit hides
                        // the dot.
                        if (System.currentTimeMillis() - user.getUpdatedAt().getTime() > TimeThresholds.OFFLINE_AFTER_MILLIS)
                            holder.statusView.setVisibility(View.GONE);
                        else if (System.currentTimeMillis() - user.getUpdatedAt().getTime() > TimeThresholds.AWAY_AFTER_MILLIS) {
                            holder.statusView.setVisibility(View.VISIBLE);
                            // The status dot is tinted by setting a color resource as its image.
                            holder.statusView.setImageResource(R.color.orange_500);
                        } else {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setImageResource(R.color.green_500);
                        }
                    }
                }
            } else holder.statusView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Type 1 inflates the ad layout; any other type inflates the user cell.
        if (type == 1) {
            View view = ViewHelpers.inflate(viewGroup, R.layout.include_nearby_native_ads, viewGroup, false);
            return new NativeAdViewHolder(view);
        } else {
            View view = ViewHelpers.inflate(viewGroup, R.layout.item_users_near, viewGroup, false);
            return new UserViewHolder(view);
        }
    }


    /**
     * Caches the user cell's views; statusView shows the online dot and distanceView the kilometer
     * text.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public CircleImageView avatarView;
        public TextView nameView;
        public ImageView badgeView;
        public CircleImageView statusView;
        public TextView distanceView;


        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.users_item_layout);
            avatarView = itemView.findViewById(R.id.peopleNearby_personImage);
            nameView = itemView.findViewById(R.id.peopleNearby_personName);
            badgeView = itemView.findViewById(R.id.peopleNearby_personBadge);
            statusView = itemView.findViewById(R.id.peopleNearby_personStatus);
            distanceView = itemView.findViewById(R.id.peopleNearby_distance);
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView once, at creation, so
     * onBindViewHolder only fills them and hands over the ad.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public UnifiedNativeAdView adView;

        public NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.ad_view);
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }
}

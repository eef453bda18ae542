/*
 * Builds the signed-in user's own profile screen. onCreateView inflates the layout, loads the
 * current user, fills the credit, photo or premium, popularity and verification tiles, and wires
 * each tap to the matching screen. onResume fetches the user again in the background and refreshes
 * the avatar, the credit count and the name with age. Tapping the unverified banner saves the
 * e-mail field again, and the result returns through ProfileSaveCallback to
 * onEmailVerificationSent, which hides the loader and shows a message. The profile field set in
 * onCreateView is shared by every later step; onResume checks it for null, while
 * sendVerificationEmail relies on it being set.
 */
package app.profile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.parse.ParseException;
import com.dratelio.android.R;
import com.dratelio.android.app.Application;
import com.dratelio.android.home.HomeActivity;
import com.dratelio.android.home.payments.PaymentsActivity;
import com.dratelio.android.home.popularity.PopularityActivity;
import com.dratelio.android.home.profile.EditProfileActivity;
import com.dratelio.android.home.settings.SettingsActivity;
import com.dratelio.android.home.uploads.UploadsActivity;
import com.dratelio.android.modules.circularimageview.CircleImageView;

import lib.permissions.PermissionManager;
import app.util.ChatNavigator;
import app.util.UiUtils;

import app.model.AppUser;

import java.util.Objects;

public class ProfileFragment extends Fragment {
    /**
     * Verification banner background; it is clickable only while the e-mail is unverified.
     */
    public View bannerBackground;
    public TextView bannerText;
    public ImageView bannerImage;
    public ImageView promoBadge;
    /**
     * Visible only when the user's privacyAlmostInvisible flag is true.
     */
    public CircleImageView invisibleIcon;
    /**
     * Tile two's icon, texts and target depend on photo count and premium state, all set in
     * onCreateView.
     */
    public View clickableArea2;
    /**
     * Tile three shows the popularity level and opens the popularity screen.
     */
    public View clickableArea3;
    /**
     * Tile one shows the credit balance and opens payments.
     */
    public View clickableArea1;
    public ImageView badgeImage2;
    public TextView title2;
    public TextView subtitle2;
    public ImageView badgeImage3;
    public TextView subtitle3;
    public TextView subtitle1;
    /**
     * The current user loaded in onCreateView; it is read again by onResume, by the name and
     * avatar taps and by sendVerificationEmail.
     */
    public AppUser profile;
    public CircleImageView avatarView;
    public TextView nameView;
    public TextView subtitleView;

    public void openSettings(Activity activity) {
        UiUtils.openActivity(activity, SettingsActivity.class);
    }

    public void openEditProfile(Activity activity) {
        UiUtils.openActivity(activity, EditProfileActivity.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_my_profile, viewGroup, false);
        this.avatarView = (CircleImageView) inflate.findViewById(R.id.avatar);
        this.nameView = (TextView) inflate.findViewById(R.id.myProfileNameAndAge);
        this.subtitleView = (TextView) inflate.findViewById(R.id.myProfileSubtitle);
        this.invisibleIcon = (CircleImageView) inflate.findViewById(R.id.invisibleModeIcon);
        this.subtitle1 = (TextView) inflate.findViewById(R.id.ownProfileElementOneSubtitle);
        this.promoBadge = (ImageView) inflate.findViewById(R.id.popularity_promoBadgeRight);
        this.badgeImage3 = (ImageView) inflate.findViewById(R.id.ownProfileElementThreeImage);
        this.subtitle3 = (TextView) inflate.findViewById(R.id.ownProfileElementThreeSubtitle);
        this.badgeImage2 = (ImageView) inflate.findViewById(R.id.ownProfileElementTwoImage);
        this.title2 = (TextView) inflate.findViewById(R.id.ownProfileElementTwoTitle);
        this.subtitle2 = (TextView) inflate.findViewById(R.id.ownProfileElementTwoSubtitle);
        this.bannerImage = (ImageView) inflate.findViewById(R.id.myProfileBannerImage);
        this.bannerText = (TextView) inflate.findViewById(R.id.myProfileBannerText);
        this.clickableArea1 = inflate.findViewById(R.id.ownProfileElementOneClickableArea);
        this.clickableArea3 = inflate.findViewById(R.id.ownProfileElementThreeClickableArea);
        this.clickableArea2 = inflate.findViewById(R.id.ownProfileElementTwoClickableArea);
        this.bannerBackground = inflate.findViewById(R.id.myProfileBannerBackground);
        // The current user is loaded once here and kept; onResume fetches this same object again
        // instead of loading a new one.
        this.profile = AppUser.loadCurrentUser();
        // Parse getBoolean gives false for a missing key, so a user without the flag gets the icon
        // hidden.
        if (this.profile.getBoolean("privacyAlmostInvisible")) {
            this.invisibleIcon.setVisibility(View.VISIBLE);
        } else {
            this.invisibleIcon.setVisibility(View.GONE);
        }
        // The credit count is shown as a plain number, for example 550 becomes "550".
        this.subtitle1.setText(String.valueOf(this.profile.getCredit()));
        this.badgeImage3.setImageResource(UiUtils.getPopularityIcon(this.profile));
        this.subtitle3.setText(UiUtils.getPopularityText(this.profile));
        // Tile two has three cases, checked in order. Fewer than two photos (0 or 1) asks for
        // photos; otherwise, when hasPremium is true, the premium tile opens payments with the
        // premium type; otherwise the tile asks for more photos to get visits. A user with one
        // photo sees the photo prompt whatever the premium state.
        if (this.profile.getPhotos().size() < 2) {
            this.badgeImage2.setImageResource(R.drawable.ic_badge_add_photos);
            this.title2.setText(Application.getInstance().getString(R.string.photos_needed));
            this.subtitle2.setText(Application.getInstance().getString(R.string.add_photos));
            this.clickableArea2.setOnClickListener(v -> UiUtils.openActivity(getActivity(), UploadsActivity.class));
        } else if (this.profile.hasPremium()) {
            this.badgeImage2.setImageResource(R.drawable.ic_badge_feature_premium);
            this.title2.setText(Application.getInstance().getString(R.string.datoo_premium));
            this.subtitle2.setText(Application.getInstance().getString(R.string.activate));
            this.clickableArea2.setOnClickListener(v -> UiUtils.openActivityWithExtra(getActivity(), PaymentsActivity.class, "PAYMENT_TYPE", "DATOO_PREMIUM"));
        } else {
            // Same icon, subtitle and target as the fewer-photos case; only the title differs.
            this.badgeImage2.setImageResource(R.drawable.ic_badge_add_photos);
            this.title2.setText(Application.getInstance().getString(R.string.get_more_visits));
            this.subtitle2.setText(Application.getInstance().getString(R.string.add_photos));
            this.clickableArea2.setOnClickListener(v -> UiUtils.openActivity(getActivity(), UploadsActivity.class));
        }
        // Tiles one and three and the promo badge have fixed targets, unlike tile two.
        this.clickableArea1.setOnClickListener(v -> UiUtils.openActivityWithExtra(getActivity(), PaymentsActivity.class, "PAYMENT_TYPE", "3X_POPULAR"));
        this.clickableArea3.setOnClickListener(v -> UiUtils.openActivity(getActivity(), PopularityActivity.class));
        this.promoBadge.setOnClickListener(v -> UiUtils.openActivity(getActivity(), UploadsActivity.class));
        // The banner follows the emailVerified flag. Only the unverified banner gets a click
        // listener, so tapping a verified user's banner does nothing.
        if (this.profile.getBoolean("emailVerified")) {
            this.bannerImage.setImageResource(R.drawable.ic_badge_feature_verification_verified);
            this.bannerBackground.setBackground(Application.getInstance().getResources().getDrawable(R.drawable.notification_background_rounded_with_border_verified));
            this.bannerText.setText(Application.getInstance().getString(R.string.verified));
            this.bannerText.setTextColor(Color.WHITE);
        } else {
            this.bannerImage.setImageResource(R.drawable.ic_badge_feature_verification_unverified);
            this.bannerBackground.setBackground(Application.getInstance().getResources().getDrawable(R.drawable.notification_background_rounded_with_border_unverified));
            this.bannerText.setText(Application.getInstance().getString(R.string.verify_account));
            this.bannerText.setTextColor(Color.WHITE);
            this.bannerBackground.setOnClickListener(this::sendVerificationEmail);
        }
        // The permission manager is set up with the host activity each time the view is created,
        // and again in onResume.
        PermissionManager.init(Objects.requireNonNull(getActivity()));
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setToolbarIcons(R.drawable.ic_navigation_bar_settings, R.drawable.ic_navigation_bar_edit_profile, "MY_PROFILE");
            // Name, subtitle and avatar all open the user's own profile with the same flag, true.
            this.nameView.setOnClickListener(v -> ChatNavigator.openUserProfile(getActivity(), this.profile, true));
            this.subtitleView.setOnClickListener(v -> ChatNavigator.openUserProfile(getActivity(), this.profile, true));
            this.avatarView.setOnClickListener(v -> ChatNavigator.openUserProfile(getActivity(), this.profile, true));
        }
        // Asks for options menu callbacks, so onOptionsItemSelected receives the toolbar home tap.
        setHasOptionsMenu(true);
        return inflate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home item acts as back; the event still goes to the superclass, whose result
        // is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionManager.init(Objects.requireNonNull(getActivity()));
        // The null check skips the refresh while no user has been loaded.
        if (this.profile != null) {
            // fetchInBackground does not wait, so the avatar, credit and name below use the values
            // already held, and fetched data only shows on a later refresh.
            this.profile.fetchInBackground();
            UiUtils.loadAvatar(this.profile, this.avatarView);
            this.subtitle1.setText(String.valueOf(this.profile.getCredit()));
            if (this.profile.getBirthday() != null) {
                // With a birthday the text has a leading space and the age, for example the name
                // Sam at age 30 gives " Sam, 30"; without a birthday only the name shows.
                this.nameView.setText(String.format(" %s, %s", this.profile.getName(), UiUtils.getAge(this.profile.getBirthday())));
            } else {
                this.nameView.setText(this.profile.getName());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * Both outcomes hide the loader first. A null exception shows the sent message; any other
     * shows the generic error, flagged as an error.
     */
    public void onEmailVerificationSent(ParseException exception) {
        if (exception == null) {
            UiUtils.hideLoading(getActivity());
            UiUtils.showMessage(Objects.requireNonNull(getActivity()), Application.getInstance().getString(R.string.email_verification_sent), false);
            return;
        }
        UiUtils.hideLoading(getActivity());
        UiUtils.showMessage(Objects.requireNonNull(getActivity()), Application.getInstance().getString(R.string.error_ocurred), true);
    }

    public void sendVerificationEmail(View view) {
        // A null or empty e-mail stops before any loader is shown or save is started.
        if (this.profile.getEmail() == null || this.profile.getEmail().isEmpty()) {
            UiUtils.showMessage(Objects.requireNonNull(getActivity()), Application.getInstance().getString(R.string.email_not_exist), true);
            return;
        }
        // The loader stays up until onEmailVerificationSent hides it, when ProfileSaveCallback
        // delivers the save result.
        UiUtils.showLoading(getActivity(), false);
        // Writing the e-mail again makes the backend send a new verification mail
        this.profile.put("email", this.profile.getEmail());
        this.profile.saveInBackground(new ProfileSaveCallback(this));
    }
}

/*
 * Shows one paid profile feature, chosen by the string extra under FEATURE_TYPE_KEY, and charges
 * the current user's credits when they confirm. onCreate binds the views, fills in the image,
 * title, explanation and credit cost for the five known types, and wires the activate button. A
 * click calls activateFeature, which writes a date field on the user and deducts the cost. It then
 * saves the user in the background with a FeatureActivationSaveCallback holding this activity.
 * showActivationResult takes the save outcome, hiding the loading view and either finishing or
 * showing an error.
 */
package com.dratelio.android.home.connections;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.dratelio.android.R;
import app.connections.FeatureActivationSaveCallback;
import app.model.AppUser;
import com.dratelio.android.home.payments.PaymentsActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import app.util.UiUtils;

public class FeatureActivationActivity extends AppCompatActivity {
    /**
     * Intent extra key for the feature type string, which must be one of the literals compared in
     * onCreate and activateFeature.
     */
    public static String FEATURE_TYPE_KEY = "feature_type";

    public CircleImageView avatarImage;
    public AppCompatButton activateButton;

    public ImageView typeImage;

    public ImageView firstIcon;
    public ImageView secondIcon;
    public ImageView thirdIcon;

    public TextView titleText;
    public TextView explainText;
    public TextView costText;

    /**
     * The signed-in Parse user, cast to AppUser in onCreate; activateFeature changes and saves
     * this object.
     */
    public AppUser currentUser;
    /**
     * The feature type read from the launching intent; it can be null when the extra is absent.
     */
    public String featureType;

    @Override
    public void onBackPressed() {
        // Finishes directly, so no result is set and nothing is saved when the user backs out.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_activation);

        currentUser = (AppUser) ParseUser.getCurrentUser();
        // When this is null, the setup block below is skipped and the views keep their layout
        // defaults.
        featureType = getIntent().getStringExtra(FEATURE_TYPE_KEY);

        // Views
        avatarImage = (CircleImageView) findViewById(R.id.avatar_img);
        typeImage = (ImageView) findViewById(R.id.type_img);

        firstIcon = (ImageView) findViewById(R.id.icon1);
        secondIcon = (ImageView) findViewById(R.id.icon2);
        thirdIcon = (ImageView) findViewById(R.id.icon3);

        activateButton = (AppCompatButton) findViewById(R.id.activate_btn);

        titleText = (TextView) findViewById(R.id.title_txt);
        explainText = (TextView) findViewById(R.id.explain_txt);
        costText = (TextView) findViewById(R.id.cost_txt);

        // Set data
        if (featureType != null) {
            // Each known type sets its own image and texts and a cost; for example RISE_UP shows
            // the cost label, then "50", then the credits label through the "%s: %s %s" format. An
            // unknown type leaves the views untouched.
            if (featureType.equals("RISE_UP")) {
                // Assign images, title and explanation
                typeImage.setImageResource(R.drawable.ic_badge_feature_riseup);

                titleText.setText(getString(R.string.rise_up_title));
                explainText.setText(getString(R.string.rise_up));

                // Cost
                costText.setText(String.format("%s: %s %s", getString(R.string.cost_of_service), 50,
                        getString(R.string.credits_)));

                // Hide three icons
                updateIconVisibility(false);
            } else if (featureType.equals("ADD_EXTRA_SHOWS")) {
                // Assign images, title and explanation
                typeImage.setImageResource(R.drawable.ic_badge_feature_extra_shows);

                titleText.setText(getString(R.string.add_extra_shows_btn));
                explainText.setText(getString(R.string.add_extra_shows_btn_explain));

                // Cost
                costText.setText(String.format("%s: %s %s", getString(R.string.cost_of_service), 100,
                        getString(R.string.credits_)));

                // Hide three icons
                updateIconVisibility(false);
            } else if (featureType.equals("GET_MORE_VISITS")) {
                // Assign images, title and explanation
                typeImage.setImageResource(R.drawable.ic_badge_feature_spotlight);

                titleText.setText(getString(R.string.get_more_visits));
                explainText.setText(getString(R.string.get_more_visits_explain));

                // Cost
                costText.setText(String.format("%s: %s %s", getString(R.string.cost_of_service), 100,
                        getString(R.string.credits_)));

                // Hide three icons
                updateIconVisibility(false);
            } else if (featureType.equals("SHOW_IM_ONLINE")) {
                // Assign images, title and explanation
                typeImage.setImageResource(R.drawable.ic_badge_feature_attention_boost);

                titleText.setText(getString(R.string.show_im_online));
                explainText.setText(getString(R.string.show_im_online_explain));

                // Cost
                costText.setText(String.format("%s: %s %s", getString(R.string.cost_of_service), 100,
                        getString(R.string.credits_)));

                // Hide three icons
                updateIconVisibility(false);
            } else if (featureType.equals("3X_POPULAR")) {
                // Use three icons
                titleText.setText(getString(R.string.get_3x_more_popular));
                // Only this type sets no type image, because updateIconVisibility(true) hides it
                // and shows the three icons instead.
                explainText.setText(getString(R.string.get_3x_more_popular_explain));

                // Cost
                costText.setText(String.format("%s: %s %s", getString(R.string.cost_of_service), 200,
                        getString(R.string.credits_)));

                // Hide type image, show three icons
                updateIconVisibility(true);
            }
        }
        // Load avatar
        UiUtils.loadAvatar(currentUser, avatarImage);
        // Activate button
        activateButton.setOnClickListener(v -> {
            // The costs passed here repeat the amounts shown in costText and must be kept in step
            // with them; every known type runs for 7 days.
            if (featureType.equals("RISE_UP")) {
                activateFeature("RISE_UP", 50, 7);
            } else if (featureType.equals("ADD_EXTRA_SHOWS")) {
                activateFeature("ADD_EXTRA_SHOWS", 100, 7);
            } else if (featureType.equals("GET_MORE_VISITS")) {
                activateFeature("GET_MORE_VISITS", 100, 7);
            } else if (featureType.equals("SHOW_IM_ONLINE")) {
                activateFeature("SHOW_IM_ONLINE", 100, 7);
            } else if (featureType.equals("3X_POPULAR")) {
                activateFeature("3X_POPULAR", 200, 7);
            } else {
                // Any type outside the five known ones opens PaymentsActivity, passing the type on
                // as the PAYMENT_TYPE extra.
                UiUtils.openActivityWithExtra(this, PaymentsActivity.class, "PAYMENT_TYPE", featureType);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Activate feature
     *
     * @param type Feature type
     * @param cost Feature cost in credits
     * @param days Feature duration in days
     */
    public void activateFeature(String type, int cost, int days) {
        // The loading indicator stays up until showActivationResult hides it.
        UiUtils.showLoading(this, false);
        // Each type writes the value from UiUtils.toExpirationDate(days) into its own user field
        // and deducts the cost in credits. The changes are only local until the save below.
        if (type.equals("RISE_UP")) {
            currentUser.put("moveToTop", UiUtils.toExpirationDate(days));
            currentUser.removeCredits(cost);
        } else if (type.equals("GET_MORE_VISITS")) {
            currentUser.put("getMoreVisits", UiUtils.toExpirationDate(days));
            currentUser.removeCredits(cost);
        }
        // This chain is separate from the one above, but the type strings are all distinct, so at
        // most one branch across both chains runs. An unknown type changes nothing, yet the user
        // is still saved.
        if (type.equals("ADD_EXTRA_SHOWS")) {
            currentUser.put("extraShows", UiUtils.toExpirationDate(days));
            currentUser.removeCredits(cost);
        } else if (type.equals("SHOW_IM_ONLINE")) {
            currentUser.put("showOnline", UiUtils.toExpirationDate(days));
            currentUser.removeCredits(cost);
        } else if (type.equals("3X_POPULAR")) {
            currentUser.put("threeXPopular", UiUtils.toExpirationDate(days));
            currentUser.removeCredits(cost);
        }
        // The save runs in the background and its outcome reaches the callback, which holds a
        // reference to this activity.
        currentUser.saveInBackground(new FeatureActivationSaveCallback(this));
    }

    /**
     * Show Activation result
     *
     * @param e ParseException
     */
    public void showActivationResult(ParseException e) {
        // A null exception means the save worked. The activity then closes after the success
        // message, while on failure it stays open so the user can try again.
        if (e == null) {
            UiUtils.hideLoading(this);
            UiUtils.showMessage(this, getString(R.string.feature_activated), false);
            finish();
        } else {
            UiUtils.hideLoading(this);
            UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
        }
    }

    /**
     * Update icon visibility
     *
     * @param isThreeX3Selected Is it 3x_popular option selected
     */
    public void updateIconVisibility(boolean isThreeX3Selected) {
        // The type image and the three icons are never visible together; the true case is used
        // only for 3X_POPULAR.
        if (isThreeX3Selected) {
            typeImage.setVisibility(View.GONE);

            firstIcon.setVisibility(View.VISIBLE);
            secondIcon.setVisibility(View.VISIBLE);
            thirdIcon.setVisibility(View.VISIBLE);
        } else {
            typeImage.setVisibility(View.VISIBLE);

            firstIcon.setVisibility(View.GONE);
            secondIcon.setVisibility(View.GONE);
            thirdIcon.setVisibility(View.GONE);
        }
    }
}

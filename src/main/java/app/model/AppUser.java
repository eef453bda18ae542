/*
 * Wraps the Parse user record in typed accessors that turn missing or invalid fields into fixed
 * defaults such as "", 0, 18, 80, 1000 or "both". Most getters read only the field data already
 * held locally. Five of them call fetchIfNeeded first and so may wait on a network load: email,
 * first name, installation, last online and name. Setters, increment and remove only stage changes
 * on this object, and those changes reach the server when it is saved. Premium status combines an
 * expiry date with a lifetime flag.
 */
package app.model;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import app.config.TimeThresholds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The annotation maps this subclass to Parse's built-in user class "_User".
 */
@ParseClassName("_User")
public class AppUser extends ParseUser {


    /**
     * Returns the cached logged-in user, or null when there is none. The background fetch is
     * started but not awaited, so fields read right after this call may not be loaded yet. Getters
     * that call fetchIfNeeded themselves wait for the data instead.
     */
    public static AppUser loadCurrentUser() {
        final AppUser currentUser = (AppUser) ParseUser.getCurrentUser();
        if (currentUser != null) {
            currentUser.fetchIfNeededInBackground();
        }
        return currentUser;
    }

    public static ParseQuery<AppUser> createQuery() {
        return ParseQuery.getQuery(AppUser.class);
    }


    public String getAboutMe() {
        if (getString("aboutMe") != null) {
            return getString("aboutMe");
        } else {
            return "";
        }
    }

    /**
     * A stored -1 maps to 0. A missing field also gives 0, because getInt returns 0 for absent
     * keys. Any other value, for example 3, is returned as is.
     */
    public int getAvatarPosition() {
        if (getInt("avatar_position") == -1) {
            return 0;
        } else {
            return getInt("avatar_position");
        }
    }

    public Date getBirthday() {
        return getDate("birthday");
    }

    /**
     * Returns null when the field is unset; unlike the string getters, there is no empty default
     * here.
     */
    public List<AppUser> getBlockedUsers() {
        return getList("blockedUsers");
    }

    public String getBotyType() {
        if (getString("profile_boty_type") != null) {
            return getString("profile_boty_type");
        } else {
            return "";
        }
    }

    public int getBodyHeight() {
        return getInt("profile_body_height");
    }

    public int getCredit() {
        return getInt("credit");
    }

    /**
     * Only positive values count. A stored 250 returns 250, while 0, a negative value or a missing
     * field falls back to 1000.
     */
    public int getDistanceFilter() {
        if (getInt("distanceFilter") > 0) {
            return getInt("distanceFilter");
        } else {
            return 1000;
        }
    }

    public String getDrinking() {
        if (getString("profile_drinking") != null) {
            return getString("profile_drinking");
        } else {
            return ("");
        }
    }

    /**
     * fetchIfNeeded blocks while the object has no data yet. A failed fetch is swallowed and, like
     * a missing email, yields "".
     */
    public String getEmailAddress() {
        try {
            String email = fetchIfNeeded().getString("email");
            if (email != null) {
                return email;
            }
        } catch (ParseException e) {
        }
        return ("");
    }

    /**
     * Like the other date getters here, this returns null when the date is unset.
     */
    public Date getExtraShows() {
        if (getDate("extraShows") != null) {
            return getDate("extraShows");
        } else {
            return null;
        }
    }

    public String getFbId() {
        if (getString("fbId") != null) {
            return getString("fbId");
        } else {
            return "";
        }
    }

    /**
     * Uses the same fetch-then-read pattern as getEmailAddress, but a fetch error is logged before
     * "" is returned.
     */
    public String getFirstName() {
        try {
            String firstName = fetchIfNeeded().getString("first_name");
            if (firstName != null) {
                return firstName;
            } else {
                return "";
            }
        } catch (ParseException e) {
            Log.v(TimeThresholds.TAG, e.toString());
            e.printStackTrace();
            return "";

        }
    }

    public String getGender() {
        String gender;
        gender = getString("gender");
        if (gender != null) {
            return gender;
        } else {
            return "";
        }
    }

    /**
     * Returns null when the field is unset; the cast throws if the field holds some other type.
     */
    public ParseGeoPoint getGeopoint() {
        return (ParseGeoPoint) this.get("geopoint");
    }

    public String getHonestlyWant() {
        if (getString("profile_honestly_want") != null) {
            return getString("profile_honestly_want");
        } else {
            return "";
        }
    }

    /**
     * Returns null both when the field is empty and when the fetch fails, so callers cannot tell
     * the two cases apart.
     */
    public ParseInstallation getInstallation() {
        try {
            if (fetchIfNeeded().get("installation") != null) {

                return ((ParseInstallation) get("installation"));
            } else {
                return null;
            }

        } catch (ParseException ignore) {
            return null;
        }

    }

    /**
     * Returns null either when the fetch fails or when the date was never set.
     */
    public Date getLastOnline() {
        try {
            ParseUser fetchedUser = fetchIfNeeded();
            return fetchedUser.getDate("lastOnline");
        } catch (ParseException e) {
            Log.v(TimeThresholds.TAG, e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public String getKids() {
        if (getString("profile_kids") != null) {
            return getString("profile_kids");
        } else {
            return "";
        }
    }

    public String getLiving() {
        if (getString("profile_living") != null) {
            return getString("profile_living");
        } else {
            return "";
        }
    }

    public String getLocation() {
        if (getString("location") != null) {
            return getString("location");
        } else {
            return "";
        }
    }

    public Date getMoreVisits() {
        if (getDate("getMoreVisits") != null) {
            return getDate("getMoreVisits");
        } else {
            return null;
        }
    }

    public Date getMoveToTop() {
        if (getDate("moveToTop") != null) {
            return getDate("moveToTop");
        } else {
            return null;
        }
    }

    public String getName() {
        try {
            String name = fetchIfNeeded().getString("name");
            if (name != null) {
                return name;
            } else {
                return "";
            }
        } catch (ParseException e) {
            Log.v(TimeThresholds.TAG, e.toString());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * When unset, this defaults to "both" rather than "".
     */
    public String getPrefGender() {
        if (getString("prefGender") != null) {
            return getString("prefGender");
        } else {
            return "both";
        }
    }

    /**
     * Values of 17 or below fall back to 80, including a missing field read as 0. For example, 17
     * gives 80 and 45 gives 45.
     */
    public int getPrefMaxAge() {
        if (getInt("prefMaxAge") > 17) {
            return getInt("prefMaxAge");
        } else {
            return 80;
        }
    }

    /**
     * Uses the same threshold as getPrefMaxAge, but the fallback is 18, so an unset minimum of 0
     * becomes 18.
     */
    public int getPrefMinAge() {
        if (getInt("prefMinAge") > 17) {
            return getInt("prefMinAge");
        } else {
            return 18;
        }
    }

    public int getPopularity() {
        return getInt("popularity");
    }


    /**
     * Returns the stored list only when it has at least one entry. A null or empty list becomes a
     * new empty ArrayList, so callers never receive null.
     */
    public List<ParseFile> getPhotos() {

        List<ParseFile> photoArray = new ArrayList<>();

        if (getList("photos") != null && Objects.requireNonNull(getList("photos")).size() > 0) {
            return getList("photos");
        } else {
            return photoArray;
        }
    }

    public Date getPremium() {
        if (getDate("premium") != null) {
           return getDate("premium");
        } else {
            return null;
        }
    }

    public String getRelationship() {
        if (getString("profile_relationship") != null) {
            return getString("profile_relationship");
        } else {
            return "";
        }
    }

    public Date getShowOnline() {
        if (getDate("showOnline") != null) {
            return getDate("showOnline");
        } else {
            return null;
        }
    }

    public String getSexuality() {
        if (getString("profile_sexuality") != null) {
            return getString("profile_sexuality");
        } else {
            return "";
        }
    }

    public String getSmoking() {
        if (getString("profile_smoking") != null) {
            return getString("profile_smoking");
        } else {
            return "";
        }
    }

    public Date getThreeXPopular() {
        if (getDate("threeXPopular") != null) {
            return getDate("threeXPopular");
        } else {
            return null;
        }
    }

    public int getUid() {
        return getInt("uid");
    }

    /**
     * getBoolean gives false for an unset field, so an account without the flag reads as not
     * activated.
     */
    public boolean isActivated() {
        return getBoolean("activationStatus");
    }


    /**
     * Inverts the stored flag, so an unset privacyShowDistance (read as false) counts as hidden.
     */
    public boolean isDistanceHidden() {
        return !getBoolean("privacyShowDistance");
    }

    /**
     * As with distance, an unset privacyShowOnlineStatus means the status counts as hidden.
     */
    public boolean isOnlineStatusHidden() {
        return !getBoolean("privacyShowOnlineStatus");
    }

    /**
     * Returns true while the "premium" date lies in the future; for example, a date one day ahead
     * returns true without checking anything else. A past or missing date falls through to the
     * lifetime flag, which reads false when unset.
     */
    public boolean hasPremium() {
        boolean inTrial = false;

        Date premiumStatus = getDate("premium");

        if (getDate("premium") != null) {

            Date currentDate = Calendar.getInstance().getTime(); // Get current date



            // compareTo above 0 means strictly after now, so a date equal to the current instant
            // counts as expired.
            if (premiumStatus.compareTo(currentDate) > 0) { // check if the premium date is after currentDate

                inTrial = true;

            } else {

                inTrial = false;

            }

            if (inTrial) {
                return true;
            }
        }
        return getBoolean("premium_lifetime");
    }

    /*---------------
    Setters
    // -------------
     */

    public void addCredits(int credits) {
        // increment stages an atomic server-side add that is applied on save, so changes from
        // other clients are summed rather than overwritten.
        increment("credit", credits);
    }

    public boolean isPrefLocationType() {
        return getBoolean("prefLocationType");
    }

    public void setAvatarPosition(int position) {
        put("avatar_position", position);
    }

    /**
     * A null id deletes the key instead of storing null.
     */
    public void setFbId(String fbId) {
        if (fbId == null) {
            remove("fbId");
        } else {
            put("fbId", fbId);
        }
    }

    /**
     * As with setFbId, null removes the key.
     */
    public void setFbLink(String fbLink) {
        if (fbLink == null) {
            remove("fbLink");
        } else {
            put("fbLink", fbLink);
        }
    }

    /**
     * Writes only the point itself; the separate hasGeopoint flag is set through setHasGeopoint.
     */
    public void setGeopoint(ParseGeoPoint geopoint) {
        put("geopoint", geopoint);
    }

    public void setHasGeopoint(boolean value) {
        put("hasGeopoint", value);
    }

    public void setLocation(String location) {
        put("location", location);
    }

    /**
     * There is no range check here; getPrefMaxAge later replaces any value of 17 or below with 80.
     */
    public void setPrefMaxAge(int age) {
        put("prefMaxAge", age);
    }

    public void setPopularity(int popularity) {
        put("popularity", popularity);
    }

    public void setPrefLocationType(boolean locationType) {
        put("prefLocationType", locationType);
    }

    /**
     * There is no range check here; getPrefMinAge later replaces any value of 17 or below with 18.
     */
    public void setPrefMinAge(int age) {
        put("prefMinAge", age);
    }

    public void setPremiumLifetime(boolean status) {
        put("premium_lifetime", status);
    }

    public void setPrivacyAlmostInvisible(boolean status) {
        put("privacyAlmostInvisible", status);
    }

    public void setPrivacyCloakedInvisibility(boolean status) {
        put("privacyCloakedInvisibility", status);
    }

    public void setPrivacyHidePremiumStatus(boolean status) {
        put("privacyHidePremiumStatus", status);
    }

    public void setPrivacyShowDistance(boolean status) {
        put("privacyShowDistance", status);
    }

    public void setPrivacyShowOnlineStatus(boolean status) {
        put("privacyShowOnlineStatus", status);
    }

    public void setPushFavoritedYou(boolean status) {
        put("pushFavoritedYou", status);
    }

    public void setPushLive(boolean status) {
        put("pushLive", status);
    }

    public void setPushLikedYou(boolean status) {
        put("pushLikedYou", status);
    }

    public void setPushMessages(boolean status) {
        put("pushMessages", status);
    }

    public void setPushMatches(boolean status) {
        put("pushMatches", status);
    }

    public void setPushProfileVisitor(boolean status) {
        put("pushProfileVisitor", status);
    }

    public void setUid(int uid) {
        put("uid", uid);
    }

    /**
     * removeAll needs a collection, so the single file is wrapped in a one-element list. Every
     * matching entry in "photos" is removed on save.
     */
    public void removePhoto(ParseFile file) {

        List<ParseFile> tempList = new ArrayList<>();
        tempList.add(file);
        removeAll("photos", tempList);
    }

    public void removeCredits(int credits) {
        // Negates the amount, so removeCredits(5) stages an increment of -5; a negative argument
        // adds credits instead.
        increment("credit", -credits);
    }

    public void setHasPassword(boolean hasPassword) {
        put("has_password", hasPassword);
    }

}

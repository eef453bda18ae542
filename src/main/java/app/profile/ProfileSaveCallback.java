/*
 * Routes the result of the profile save that resends the verification e-mail to the fragment's
 * onEmailVerificationSent, where null means success.
 */
package app.profile;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class ProfileSaveCallback implements SaveCallback {
    public final ProfileFragment fragment;

    public ProfileSaveCallback(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    @Override
    public final void done(ParseException parseException) {
        this.fragment.onEmailVerificationSent(parseException);
    }
}

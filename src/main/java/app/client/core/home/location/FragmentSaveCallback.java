package app.client.core.home.location;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class FragmentSaveCallback implements SaveCallback {

    public final LocationFragment fragment;

    @Override
    public final void done(Throwable throwable) {
        // Both overloads end in onSaveComplete; a null error passes through unchanged and a
        // non-ParseException fails the cast.
        ParseException e = (ParseException) throwable;
        fragment.onSaveComplete(e);
    }

    @Override
    public final void done(ParseException e) {
        fragment.onSaveComplete(e);
    }

    public FragmentSaveCallback(LocationFragment fragment) {
        this.fragment = fragment;
    }
}

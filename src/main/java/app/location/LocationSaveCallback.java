/*
 * Bridges a Parse background save back to LocationController by passing the exception, which may
 * be null, to showSaveResult, where null means the save succeeded.
 */
package app.location;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class LocationSaveCallback implements SaveCallback {
    public final LocationController controller;

    public LocationSaveCallback(LocationController locationController) {
        this.controller = locationController;
    }

    @Override
    public final void done(ParseException parseException) {
        this.controller.showSaveResult(parseException);
    }
}

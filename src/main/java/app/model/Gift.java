/*
 * Maps the Parse "Gift" class and exposes its "Credits" value and attached file.
 */
package app.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Gift")
public class Gift extends ParseObject {


    public Gift() {
        super("_Automatic");
    }

    public static ParseQuery<Gift> createQuery() {
        return ParseQuery.getQuery(Gift.class);
    }


    public int getCredits() {
        return this.getInt("Credits");
    }

    /**
     * Fetches first, then returns null when the field is missing, is not a ParseFile, or the fetch
     * fails.
     */
    public ParseFile getFile(){
        try {
            Object file = this.fetchIfNeeded().get("file");
            if (file instanceof ParseFile) {
                return (ParseFile) file;
            }
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


}

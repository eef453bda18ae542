/*
 * Maps the Parse "Report" class; unlike the other models, its query factory is named getQuery.
 */
package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Report")
public class Report extends ParseObject {


    public Report() {
        super("_Automatic");
    }

    public static ParseQuery<Report> getQuery() {
        return ParseQuery.getQuery(Report.class);
    }
}

/*
 * Carries a block flag and a user id through a Parse fetch of a Report, so the report and block
 * activity receives them with the fetched object and any error.
 */
package app.profile;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.dratelio.android.home.profile.ReportBlockActivity;

import app.model.Report;

public final class ReportBlockFetchCallback implements GetCallback<Report> {
    public final ReportBlockActivity activity;
    public final boolean blockFlag;
    public final String userId;

    public ReportBlockFetchCallback(ReportBlockActivity reportBlockActivity, boolean block, String userId) {
        this.activity = reportBlockActivity;
        this.blockFlag = block;
        this.userId = userId;
    }

    /**
     * Casting null gives null, so a failed fetch still reaches onReportFetched, with a null report
     * and the exception.
     */
    public final void handleResult(ParseObject parseObject, ParseException parseException) {
        this.activity.onReportFetched(this.blockFlag, this.userId, (Report) parseObject, parseException);
    }

    @Override
    public final void done(Report report, ParseException parseException) {
        handleResult(report, parseException);
    }
}

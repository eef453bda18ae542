/*
 * Reports a user, and optionally blocks them, with the reason the user checked. A click first
 * checks that a reason is chosen, then looks up any earlier Report from this reporter about that
 * user. onReportFetched reuses or creates that report, fills in the reason and the block flag, and
 * saves it. A block also adds the user to the reporter's blockedUsers. onSaved closes the screen
 * only on success.
 */
package com.dratelio.android.home.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;


import com.dratelio.android.R;
import com.parse.ParseException;
import com.parse.ParseObject;


import app.model.AppUser;
import app.ui.ToolbarActivity;
import app.model.Report;
import app.profile.ReportBlockFetchCallback;
import app.util.UiUtils;

/**
 * Reports a user for a chosen reason, and blocks them when asked. One Report per reporter and
 * user: a later report updates the earlier one.
 */
public class ReportBlockActivity extends ToolbarActivity {

  /**
   * Intent extra naming the reported user's object id.
   */
  public static final String USER_ID = "USER_ID";

  public AppUser currentUser;
  public RadioGroup reasons;

  public ReportBlockActivity() {
    super(R.string.report_block);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getLayoutInflater().inflate(R.layout.activity_report_block, findViewById(R.id.toolbar_content));
    currentUser = AppUser.loadCurrentUser();
    reasons = findViewById(R.id.reasons);
    String userId = getIntent().getStringExtra(USER_ID);
    // Both buttons share one path; only the block flag differs.
    findViewById(R.id.report).setOnClickListener(v -> report(false, userId));
    findViewById(R.id.report_block).setOnClickListener(v -> report(true, userId));
  }

  private void report(boolean block, String userId) {
    // Without a checked reason nothing is queried or saved.
    if (reasons.getCheckedRadioButtonId() == View.NO_ID) {
      UiUtils.showMessage(this, getString(R.string.choose_reason), true);
      return;
    }
    UiUtils.showLoading(this, false);
    Report.getQuery()
        .whereEqualTo("reporter", currentUser)
        .whereEqualTo("reportedUser", ParseObject.createWithoutData(AppUser.class, userId))
        .getFirstInBackground(new ReportBlockFetchCallback(this, block, userId));
  }

  /**
   * OBJECT_NOT_FOUND means no earlier report and is not an error here; any other error stops the
   * flow.
   */
  public void onReportFetched(boolean block, String userId, Report report, ParseException e) {
    if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
      UiUtils.hideLoading(this);
      UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
      return;
    }
    if (report == null) {
      report = new Report();
      report.put("reporter", currentUser);
      report.put("reportedUser", ParseObject.createWithoutData(AppUser.class, userId));
    }
    // The reason is read when the query returns, so it is whichever radio button is checked at
    // that moment.
    RadioButton reason = findViewById(reasons.getCheckedRadioButtonId());
    report.put("reason", reason.getText().toString());
    report.put("blocked", block);
    report.saveInBackground(saveError -> {
      // The user is blocked only after the report is saved. addUnique leaves blockedUsers
      // unchanged when the user is already in it.
      if (saveError == null && block) {
        currentUser.addUnique("blockedUsers", ParseObject.createWithoutData(AppUser.class, userId));
        currentUser.saveInBackground(blockError -> onSaved(blockError));
      } else {
        onSaved(saveError);
      }
    });
  }

  private void onSaved(ParseException e) {
    UiUtils.hideLoading(this);
    if (e != null) {
      UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
      return;
    }
    UiUtils.showMessage(this, getString(R.string.report_sent), false);
    finish();
  }
}

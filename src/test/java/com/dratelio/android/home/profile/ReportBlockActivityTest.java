/*
 * Tests of the report/block screen. report() opens the screen for a user id, checks a reason radio
 * button, clicks a button and waits for the screen to finish. One test reports the same user twice
 * and checks that only one Report remains, that the user is blocked, and that the blocked list
 * shows the user. The other checks that submitting with no reason selected saves nothing.
 */
package com.dratelio.android.home.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.settings.BlockedUsersActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.AppUser;
import app.model.Report;

@RunWith(RobolectricTestRunner.class)
public class ReportBlockActivityTest {

  /**
   * Waits for the screen to finish, so the save has completed before the caller queries the
   * backend.
   */
  private static ReportBlockActivity report(String userId, int reason, int button) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportBlockActivity.class)
        .putExtra(ReportBlockActivity.USER_ID, userId);
    ReportBlockActivity activity = Robolectric.buildActivity(ReportBlockActivity.class, intent).setup().get();
    activity.reasons.check(reason);
    activity.findViewById(button).performClick();
    Backend.waitFor(activity::isFinishing);
    return activity;
  }

  @Test
  public void reportsOncePerUserAndBlocks() throws Exception {
    AppUser other = Backend.signUp("Reported");
    AppUser me = Backend.signUp("Reporter");

    // A spam report is followed by a fake-profile report with block from the same reporter on the
    // same user.
    report(other.getObjectId(), R.id.reason_spam, R.id.report);
    report(other.getObjectId(), R.id.reason_fake, R.id.report_block);

    // createWithoutData builds a pointer by object id alone for the reportedUser match.
    List<Report> reports = Report.getQuery().whereEqualTo("reporter", me)
        .whereEqualTo("reportedUser", ParseObject.createWithoutData(AppUser.class, other.getObjectId())).find();
    // Only one Report exists, and it carries the second reason and blocked true, so the second
    // report updated the first rather than adding a row.
    assertEquals(1, reports.size());
    assertEquals("Fake profile", reports.get(0).getString("reason"));
    assertTrue(reports.get(0).getBoolean("blocked"));
    // Reloads the reporter so the saved blockedUsers list is read, with the reported user first.
    AppUser fresh = (AppUser) ParseUser.getQuery().get(me.getObjectId());
    assertEquals(other.getObjectId(), fresh.getBlockedUsers().get(0).getObjectId());
    // Settings' Blocked users screen now lists them.
    assertEquals(1, Robolectric.setupActivity(BlockedUsersActivity.class).adapter.getItemCount());
  }

  @Test
  public void noReasonSavesNothing() throws Exception {
    AppUser other = Backend.signUp("Reported");
    Backend.signUp("Reporter");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportBlockActivity.class)
        .putExtra(ReportBlockActivity.USER_ID, other.getObjectId());
    ReportBlockActivity activity = Robolectric.buildActivity(ReportBlockActivity.class, intent).setup().get();
    // With no reason checked, report_block neither finishes the screen nor stores a Report.
    activity.findViewById(R.id.report_block).performClick();
    assertFalse(activity.isFinishing());
    assertEquals(0, Report.getQuery().whereEqualTo("reportedUser", other).count());
  }
}

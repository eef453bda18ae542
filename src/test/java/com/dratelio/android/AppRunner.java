/*
 * Drives one Robolectric launch from system properties. run() optionally calls signIn, then
 * resolves and builds the target activity through screen. It then alternates settle with following
 * each finishing screen's next started intent, and only after that prints texts and draws. settle
 * is the only place in this class that pumps the main looper, so each build is followed by it to
 * let posted work and Parse callbacks land. printTexts and the drawing both read the decor view of
 * the last screen reached.
 */
package com.dratelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import app.model.AppUser;

/**
 * Starts the app for a person, not a job test: signs in (or signs up) the account given in
 * run.user / run.password, launches run.activity (default: the manifest's launcher) with the
 * run.extras given as key=value pairs, lets the screen settle, prints its visible texts and
 * writes a picture of it to run.png. Started by ./start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

  @Test
  public void run() throws Exception {
    // An empty user means no sign-in is attempted at all.
    String user = System.getProperty("run.user", "");
    if (!user.isEmpty()) {
      signIn(user, System.getProperty("run.password", "secret"));
    }
    Intent intent = new Intent();
    String activity = System.getProperty("run.activity", "");
    if (activity.isEmpty()) {
      // The launcher lookup is limited to this package, and when several activities match, the
      // first one returned is used.
      Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
          .queryIntentActivities(launcher, 0);
      if (found.isEmpty()) {
        throw new IllegalStateException("the manifest names no launcher: give an activity");
      }
      activity = found.get(0).activityInfo.name;
    }
    intent.setClassName(RuntimeEnvironment.getApplication(), activity);
    // Values cannot contain commas. Each pair splits at its first '=', so "a=b=c" gives key "a"
    // and value "b=c". Pairs without '=', including the empty string from an unset property, are
    // skipped, and every value is put as a String.
    for (String pair : System.getProperty("run.extras", "").split(",")) {
      if (pair.contains("=")) {
        intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
      }
    }
    // screen loads the class named in the intent's component, so the intent must carry an explicit
    // class name, as set above.
    Activity shown = Robolectric.buildActivity(screen(intent), intent).setup().get();
    settle();
    // A screen that hands over to another (as a start without a user does) shows that one.
    Intent next;
    // A hand-off is followed only when the shown screen is finishing and has queued a start.
    // getNextStartedActivity consumes that intent, so each hand-off is built once.
    while (shown.isFinishing() && (next = shadowOf(shown).getNextStartedActivity()) != null) {
      shown = Robolectric.buildActivity(screen(next), next).setup().get();
      settle();
    }
    View root = shown.getWindow().getDecorView();
    System.out.println("== " + shown.getClass().getName());
    printTexts(root);
    // Measuring and laying out at an exact 1080x1920 fixes the picture size to match the bitmap,
    // whatever display is emulated.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 1920);
    Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    String png = System.getProperty("run.png", "target/screen.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== picture: " + png);
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> screen(Intent intent) throws ClassNotFoundException {
    return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
  }

  private static void settle() throws InterruptedException {
    // The wait is a fixed length of run.settle milliseconds (default 4000), not "until idle". With
    // the default that is about 80 idle passes, 50 ms apart.
    long end = System.currentTimeMillis() + Long.getLong("run.settle", 4000);
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }

  /**
   * Logging in comes first. Only an OBJECT_NOT_FOUND failure leads to a sign-up with the same name
   * and password; any other error is rethrown.
   */
  private static void signIn(String name, String password) throws ParseException {
    try {
      ParseUser.logIn(name, password);
    } catch (ParseException e) {
      if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
        throw e;
      }
      AppUser user = new AppUser();
      user.setUsername(name);
      user.setPassword(password);
      user.setEmail(name + "@example.com");
      user.put("name", name);
      user.signUp();
    }
  }

  private static void printTexts(View view) {
    // Hidden subtrees are skipped whole, so only visible, non-empty texts are printed, in
    // depth-first child order.
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}

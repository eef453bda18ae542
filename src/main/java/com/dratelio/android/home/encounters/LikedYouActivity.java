/*
 * A toolbar screen whose only setup is passing the liked-you title resource.
 */
package com.dratelio.android.home.encounters;

import com.dratelio.android.R;

import app.ui.ToolbarActivity;

public class LikedYouActivity extends ToolbarActivity {

  public LikedYouActivity() {
    super(R.string.liked_you);
  }
}

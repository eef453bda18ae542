// Stand-in for Google Mobile Ads' MediaView: where an ad's main image or video goes; the
// supplied ads have none, so it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}

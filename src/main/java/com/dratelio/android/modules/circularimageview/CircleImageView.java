package com.dratelio.android.modules.circularimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image view: the served de.hdodenhof CircleImageView under the module's name.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

  /**
   * Only the inflation constructor exists, so this view comes from layout XML.
   */
  public CircleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}

/*
 * An image view clipped to a rectangle with 12dp corners that matches the view's current size.
 */
package com.dratelio.android.modules.circularimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with rounded corners.
 */
public class RoundedImage extends AppCompatImageView {

  public RoundedImage(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Example: on a screen with density 2, the radius is 24 pixels.
    final float radius = 12 * context.getResources().getDisplayMetrics().density;
    setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        // The outline uses the view's size at the moment it is asked, so it follows resizes.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
      }
    });
    // Without this flag the outline would only shape the shadow, and the image would not be
    // clipped.
    setClipToOutline(true);
  }
}

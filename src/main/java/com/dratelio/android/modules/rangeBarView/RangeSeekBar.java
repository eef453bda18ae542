/*
 * A custom seek bar with one thumb (mode 1) or two (mode 2) on a line from min to max. Every
 * change goes through set, which clamps the values, redraws and tells the listener whether the
 * user caused it. onTouchEvent turns the finger's x position into a value and moves the nearer
 * thumb. onDraw maps values back to pixels with x.
 */
package com.dratelio.android.modules.rangeBarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dratelio.android.R;

import app.widgets.rangebar.RangeChangeListener;

/**
 * A bar with one thumb (mode 1: a value) or two (mode 2: a range) between its minimum and maximum.
 * Dragging a thumb changes the values and tells the listener.
 */
public class RangeSeekBar extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Thumb radius of 10dp; the track is inset by it on both ends so the thumbs stay inside the
   * view.
   */
  private final float radius = 10 * getResources().getDisplayMetrics().density;
  private int mode = 2;
  private float min = 0, max = 100, left = 0, right = 100;
  /**
   * Chosen on touch down and kept for the whole gesture.
   */
  private boolean draggingLeft;
  private RangeChangeListener listener;

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The track lines are drawn half as thick as the radius.
    paint.setStrokeWidth(radius / 2);
  }

  /**
   * Reapplying the values makes mode 1 pull right onto left at once.
   */
  public void setSeekBarMode(int mode) {
    this.mode = mode;
    set(left, right, false);
  }

  /**
   * Current values are clamped again into the new range.
   */
  public void setRange(float min, float max) {
    this.min = min;
    this.max = max;
    set(left, right, false);
  }

  public void setProgress(float left, float right) {
    set(left, right, false);
  }

  /**
   * In either mode, both thumbs end up at the same value.
   */
  public void setValue(float value) {
    set(value, value, false);
  }

  /** No tick marks are drawn: there are no tick texts. */
  public void setTickMarkMode(int tickMarkMode) {
  }

  public void setTickMarkGravity(int gravity) {
  }

  public void setOnRangeChangedListener(RangeChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Example in mode 2, with min 18 and max 60: set(10, 70) gives 18 and 60, and set(40, 30) gives
   * 40 and 40, because right is never below left.
   */
  private void set(float newLeft, float newRight, boolean fromUser) {
    left = Math.max(min, Math.min(max, newLeft));
    right = mode == 1 ? left : Math.max(left, Math.min(max, newRight));
    invalidate();
    if (listener != null) {
      listener.onRangeChanged(this, left, right, fromUser);
    }
  }

  /**
   * Example: width 220, radius 10, range 0 to 100; the value 50 maps to 10 + 200 × 0.5 = 110
   * pixels.
   */
  private float x(float value) {
    return radius + (getWidth() - 2 * radius) * (value - min) / (max - min);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float y = getHeight() / 2f;
    paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_24));
    canvas.drawLine(radius, y, getWidth() - radius, y, paint);
    paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    // In mode 1 the colored part runs from the start of the track to the thumb.
    canvas.drawLine(mode == 1 ? radius : x(left), y, x(right), y, paint);
    canvas.drawCircle(x(left), y, radius, paint);
    canvas.drawCircle(x(right), y, radius, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The inverse of x; a touch beyond either end gives a value out of range, which set then
    // clamps.
    float value = min + (max - min) * (event.getX() - radius) / (getWidth() - 2 * radius);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Keeps a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The nearer thumb is chosen, with ties going to left: with left 20, right 80 and a touch
        // at 50, the left thumb moves.
        draggingLeft = mode == 1 || Math.abs(value - left) <= Math.abs(value - right);
        if (listener != null) {
          listener.onStartTrackingTouch(this, draggingLeft);
        }
        // fall through: the thumb jumps to the finger
      case MotionEvent.ACTION_MOVE:
        if (draggingLeft) {
          set(mode == 1 ? value : Math.min(value, right), right, true);
        } else {
          set(left, value, true);
        }
        // Returning true keeps the move and up events coming to this view.
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (listener != null) {
          listener.onStopTrackingTouch(this, draggingLeft);
        }
        return true;
      default:
        return false;
    }
  }
}

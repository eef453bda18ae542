package app.widgets.rangebar;

import com.dratelio.android.modules.rangeBarView.RangeSeekBar;

/**
 * Told when a range bar's values change and when a thumb is grabbed or let go.
 */
public interface RangeChangeListener {

  /**
   * isFromUser tells a drag apart from values set in code, so a listener need not react to its own
   * updates.
   */
  void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

  /**
   * isLeft tells which of the two thumbs is touched.
   */
  void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

  void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}

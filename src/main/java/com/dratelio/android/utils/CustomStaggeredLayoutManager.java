package com.dratelio.android.utils;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.config.TimeThresholds;

/**
 * A staggered grid that survives a layout pass while its list is being refilled in place.
 */
public class CustomStaggeredLayoutManager extends StaggeredGridLayoutManager {

  public CustomStaggeredLayoutManager(int spanCount, int orientation) {
    super(spanCount, orientation);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    try {
      // An index error from a list changed during layout is logged and that pass is skipped. Other
      // exceptions still propagate.
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      Log.w(TimeThresholds.TAG, e);
    }
  }
}

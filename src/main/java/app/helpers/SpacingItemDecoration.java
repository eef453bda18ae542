/*
 * Sets equal padding on all sides of each RecyclerView item, but replaces the bottom padding of
 * the last item with a separate offset.
 */
package app.helpers;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even space around each item, and room below the last one.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;
  private final int bottomOffset;

  public SpacingItemDecoration(int spacing, int bottomOffset) {
    this.spacing = spacing;
    this.bottomOffset = bottomOffset;
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    // With 5 items, adapter position 4 is last and gets bottomOffset below it; every other item
    // gets spacing.
    boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    outRect.set(spacing, spacing, spacing, last ? bottomOffset : spacing);
  }
}

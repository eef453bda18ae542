/*
 * A vertical panel whose first child acts as a header: a tap toggles the visibility of every later
 * child. After inflation it collapses itself, and each later state change reaches the registered
 * listeners.
 */
package com.dratelio.android.modules.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel whose first child is its header: tapping the header shows or hides the other children.
 * Starts collapsed; the listeners hear each change.
 */
public class ExpansionLayout extends LinearLayout {

  public interface Listener {
    void onExpansionChanged(ExpansionLayout layout, boolean expanded);
  }

  private final List<Listener> listeners = new ArrayList<>();
  /**
   * Starts true so the collapse after inflation is a real change and hides the children.
   */
  private boolean expanded = true;

  public ExpansionLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Needs at least one child. The header itself is never hidden.
    getChildAt(0).setOnClickListener(v -> setExpanded(!expanded));
    // Runs during inflation, usually before any listener has been added.
    setExpanded(false);
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void setExpanded(boolean expanded) {
    // Setting the current state again changes nothing and notifies no one.
    if (this.expanded == expanded) {
      return;
    }
    this.expanded = expanded;
    for (int i = 1; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
    }
    for (Listener listener : listeners) {
      listener.onExpansionChanged(this, expanded);
    }
  }
}

package app.popularity;

import com.dratelio.android.home.popularity.PopularityActivity;

import d.e.b.b.a.z.b_2;

/**
 * Keeps the popularity activity for use by subclass callbacks.
 */
public class PopularityViewHolder extends b_2 {
    public final PopularityActivity activity;

    public PopularityViewHolder(PopularityActivity popularityActivity) {
        this.activity = popularityActivity;
    }
}

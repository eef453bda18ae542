/*
 * Reflects a Follow state change or error onto the follow button of one StreamListAdapter row, so
 * that button's visibility, enabled flag and icon track the reported state.
 */
package app.ui.adapters;

import android.view.View;

import com.parse.ParseException;
import com.dratelio.android.R;

import app.model.FollowService;

public class FollowStateListener implements FollowService.FollowListener {

    public final StreamListAdapter.FollowViewHolder holder;

    public FollowStateListener(StreamListAdapter adapter, StreamListAdapter.FollowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFollowStateChanged(boolean following) {

        // Once following, the button is hidden and disabled; its icon is still swapped, so it
        // shows the right image if made visible later.
        if (following) {
            holder.followButton.setVisibility(View.GONE);
            holder.followButton.setEnabled(false);
            holder.followButton.setImageResource(R.drawable.ic_live_action_already_following);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setEnabled(true);
            holder.followButton.setImageResource(R.drawable.ic_live_action_follow);
        }
    }

    @Override
    public void onFollowError(ParseException e) {

        holder.followButton.setVisibility(View.GONE);
    }
}

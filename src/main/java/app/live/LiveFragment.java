/*
 * Lists live streams newest first in a RecyclerView. It queries them once when the view is created
 * and appends the results to the adapter's list. An empty message shows when the query returns
 * none. The host must be HomeActivity, whose toolbar is set to the LIVE title with no icons.
 */
package app.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;
import com.dratelio.android.home.HomeActivity;

import java.util.ArrayList;

import app.model.LiveStream;
import app.ui.adapters.StreamListAdapter;
import app.util.UiUtils;
import lib.permissions.PermissionManager;

/** The Live tab: the streams live now, newest first. */
public class LiveFragment extends Fragment {

  public StreamListAdapter adapter;
  public TextView emptyView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    View view = inflater.inflate(R.layout.fragment_live, container, false);
    emptyView = view.findViewById(R.id.empty);
    RecyclerView list = view.findViewById(R.id.streams_list);
    list.setLayoutManager(new LinearLayoutManager(getActivity()));
    adapter = new StreamListAdapter(getActivity(), new ArrayList<>());
    list.setAdapter(adapter);
    ((HomeActivity) getActivity()).setToolbarIcons(ResourcesCompat.ID_NULL, ResourcesCompat.ID_NULL, "LIVE");
    // include("user") fetches each streamer with its stream, so the adapter can show names and
    // avatars without further loads.
    LiveStream.createQuery().include("user").orderByDescending("createdAt").findInBackground((streams, e) -> {
      // The query may finish after the fragment has left its activity; getString and getActivity
      // would then fail, so the result is dropped.
      if (!isAdded()) {
        return;
      }
      if (e != null) {
        UiUtils.showMessage(getActivity(), getString(R.string.error_ocurred), true);
        return;
      }
      adapter.streams.addAll(streams);
      adapter.notifyDataSetChanged();
      emptyView.setVisibility(streams.isEmpty() ? View.VISIBLE : View.GONE);
    });
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-initialises the permission helper with the current activity each time the tab resumes,
    // before a row tap can request camera and audio.
    PermissionManager.init(getActivity());
  }
}

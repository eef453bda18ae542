package app.location;

import android.widget.Toast;

import com.dratelio.android.R;

import d.f.a.a_2;

import java.util.Objects;

/**
 * Permission handling for the nearby users fragment.
 */
public class FragmentPermissionListener implements a_2.b_2 {
    public final NearbyUsersFragment fragment;

    public FragmentPermissionListener(NearbyUsersFragment nearbyUsersFragment) {
        this.fragment = nearbyUsersFragment;
    }

    @Override
    public void a(a_2.c_2 callback, String... permissions) {
        a_2.d_5.f(null, this.fragment.getString(R.string.msg_permission_required), null, callback);
    }

    @Override
    public void b(a_2.f_2 result) {
        if (result.a()) {
            this.fragment.fetchLastLocation();
        } else if (this.fragment.isAdded()) {
            // Refusal stops the loading state and swaps the status panel to the permission prompt.
            Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(() -> {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.msg_permission_required), Toast.LENGTH_LONG).show();
                this.fragment.setLoading(false);
                this.fragment.statusIcon.setImageResource(R.drawable.ic_location);
                this.fragment.statusTitle.setText(R.string.permission_alert);
                this.fragment.statusMessage.setText(R.string.permissin_in_location);
            });
        }
    }
}

/*
 * Lists the profile's photo files as rounded thumbnails, marks the one whose position equals the
 * current user's avatar position, and on tap hands the position to UiUtils.openPhotoOptions for
 * the given user.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;
import com.dratelio.android.R;
import com.dratelio.android.app.Application;
import com.dratelio.android.modules.circularimageview.RoundedImage;

import app.model.AppUser;
import app.util.UiUtils;
import shared.ui.view.helpers.ViewHelpers;

import java.util.List;

public class ProfilePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ParseFile> photos;
    public Activity activity;
    public AppUser currentUser;

    public ProfilePhotoAdapter(Activity activity, List<ParseFile> photos, AppUser currentUser) {
        this.photos = photos;
        this.activity = activity;
        this.currentUser = currentUser;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        ProfilePhotoViewHolder holder = (ProfilePhotoViewHolder) viewHolder;
        String url = photos.get(position).getUrl();
        RoundedImage imageView = holder.photoView;
        ColorDrawable placeholder = new ColorDrawable(ViewHelpers.getColor(R.color.highlight_light_ripple));

        // A non-empty URL is loaded center-cropped, with the color shown both while loading and on
        // error; an empty URL loads the color drawable itself. Glide runs on the application
        // context, so loads are not tied to the activity's lifecycle.
        if (!url.isEmpty()) {
            Glide.with(Application.getInstance().getApplicationContext()).asDrawable().load(url)
                    .error(placeholder).centerCrop().placeholder(placeholder).into(imageView);
        } else
            Glide.with(Application.getInstance().getApplicationContext())
                    .load(placeholder)
                    .into(imageView);

        // The marker compares with AppUser.loadCurrentUser(), not the currentUser field; e.g. an
        // avatar position of 2 marks the third photo only. Both branches run on every bind, so a
        // reused row drops a stale marker.
        if (position == AppUser.loadCurrentUser().getAvatarPosition())
            holder.selectedMarker.setVisibility(View.VISIBLE);
        else
            holder.selectedMarker.setVisibility(View.GONE);

        // The tapped position is captured at bind time and passed along with the adapter's
        // currentUser.
        holder.photoView.setOnClickListener(view -> UiUtils.openPhotoOptions(activity, currentUser, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = ViewHelpers.inflate(viewGroup, R.layout.list_item_my_profile_photo, viewGroup, false);
        return new ProfilePhotoViewHolder(view);
    }

    public class ProfilePhotoViewHolder extends RecyclerView.ViewHolder {
        public View selectedMarker;
        public RoundedImage photoView;

        public ProfilePhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            selectedMarker = itemView.findViewById(R.id.photo_photoSelected);
            photoView = itemView.findViewById(R.id.photo_photo);
        }
    }
}

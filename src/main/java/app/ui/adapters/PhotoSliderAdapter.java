/*
 * Shows a list of Parse photo files as pages, one ImageView each, loaded by Glide from each file's
 * URL. Tapping any photo calls the activity's onBackPressed, so a tap acts like the back button.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;
import com.dratelio.android.R;

import shared.ui.view.helpers.ViewHelpers;

import java.util.List;

public class PhotoSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public List<ParseFile> photos;

    public PhotoSliderAdapter(Activity activity, List<ParseFile> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only defers to RecyclerView.Adapter; it adds no behavior.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        SliderViewHolder sliderHolder = (SliderViewHolder) holder;
        ParseFile photo = photos.get(position);

        // A plain color from highlight_light_ripple fills the image until Glide finishes loading;
        // Glide is tied to the activity, so loads follow its lifecycle.
        ColorDrawable placeholder = new ColorDrawable(ViewHelpers.getColor(R.color.highlight_light_ripple));
        Glide.with(activity)
                .load(photo.getUrl())
                .placeholder(placeholder)
                .into(sliderHolder.sliderImage);


        // Tapping a photo behaves like the back button, whatever its position.
        sliderHolder.sliderImage.setOnClickListener(view -> activity.onBackPressed());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        View view = ViewHelpers.inflate(viewGroup, R.layout.item_photo_viewer, viewGroup, false);
        // Every position uses the same layout and holder, as getItemViewType is not overridden.
        return new SliderViewHolder(view);
    }

    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        public ImageView sliderImage;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);

            sliderImage = itemView.findViewById(R.id.image_slider);
        }
    }
}

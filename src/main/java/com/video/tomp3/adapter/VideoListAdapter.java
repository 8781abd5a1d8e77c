/*
 * Shows videos as rows with a thumbnail and an mm:ss duration, and lets the user pick up to 15 of
 * them by file path. Picks are kept in the caller's own arl_imgList, which this adapter changes in
 * place. After each change it calls onVideoSelectUpdate and redraws every row, so the highlight
 * colour follows the list. Videos marked corrupted can't be picked and show a short message
 * instead.
 */
package com.video.tomp3.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.tomp3.R;
import com.video.tomp3.model.VideoModel;
import com.video.tomp3.util.OnVideoSelection;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    ArrayList<VideoModel> videos = new ArrayList<>();
    Activity context;
    OnVideoSelection videoSelection;
    /**
     * The same list object the caller passed in, holding selected file paths. Adding and removing
     * here changes the caller's list directly.
     */
    ArrayList<String> arl_imgList;

    public VideoListAdapter(Activity context, ArrayList<VideoModel> videos, ArrayList<String> arl_imgList, OnVideoSelection videoSelection) {
        this.videos = videos;
        this.context = context;
        this.arl_imgList = arl_imgList;
        this.videoSelection = videoSelection;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_thumb_view_linear, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Uri uri = videos.get(position).getUri();
        Glide.with(context).load(uri).placeholder(R.drawable.place_holder).into(holder.imageView);

        if (videos != null) {
            // Integer division by 1000 drops the fraction, so 125999 becomes 125. That splits into
            // 2 minutes and 5 seconds and prints as 02:05. Minutes are not wrapped into hours, so
            // 3725 prints as 62:05.
            int duration = videos.get(position).getDuration() / 1000;

            int minutes = duration / 60;
            int seconds = duration % 60;

            holder.txtview.setText(String.format("%02d:%02d", minutes, seconds));
            // Highlight depends only on whether the path is in the list, so a recycled row always
            // matches its current item.
            if (arl_imgList.contains(videos.get(position).getFilePath())) {
                holder.clSelect.setBackgroundResource(R.color.app_color);
            } else {
                holder.clSelect.setBackgroundResource(R.color.white);
            }
        }

        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(view -> {
            if (videos.get(position).isCorrupted()) {
                Toast.makeText(context, "Video can't be import", Toast.LENGTH_SHORT).show();
                return;
            }

            // Tapping a picked video removes its path. notifyDataSetChanged then rebinds every row
            // so the backgrounds refresh.
            if (arl_imgList.contains(videos.get(position).getFilePath())) {
                arl_imgList.remove(videos.get(position).getFilePath());
                videoSelection.onVideoSelectUpdate();
                notifyDataSetChanged();
            } else {
                // With 15 paths already held, a 16th tap is refused and the list is left
                // unchanged.
                if (arl_imgList.size() < 15) {
                    arl_imgList.add(videos.get(position).getFilePath());
                    videoSelection.onVideoSelectUpdate();
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "Can select maximum of 15 videos.", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Caches the row's image, duration text and the layout whose background marks a selection.
     */
    public class ViewHolder extends
            RecyclerView.ViewHolder {
        ImageView imageView;
        TextView txtview;
        ConstraintLayout clSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.recycleview_image);
            this.txtview = itemView.findViewById(R.id.recycleview_text);
            this.clSelect = itemView.findViewById(R.id.clSelect);
        }
    }

}

/*
 * Shows videos with a thumbnail and a name, and toggles a video's selection when its row is
 * tapped, up to 15 at once. A tap ticks or clears that row's checkbox directly instead of
 * redrawing the list. Binding sets each checkbox again from arl_videoselected, so recycled rows
 * stay correct. Callers read the current picks through getSelectedVideos.
 */
package com.video.tomp3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.tomp3.R;
import com.video.tomp3.model.VideoData;

import java.util.ArrayList;

public class videoSelectionAdapter extends RecyclerView.Adapter<videoSelectionAdapter.Vholder> {

    ArrayList<VideoData> arl_videolist;
    /**
     * Finding and removing items uses contains and remove, so matching follows VideoData's equals
     * method.
     */
    ArrayList<VideoData> arl_videoselected = new ArrayList<>();
    operationlistner listner;
    Context c;

    public videoSelectionAdapter(ArrayList<VideoData> arl_videolist) {
        this.arl_videolist = arl_videolist;
    }

    @Override
    public Vholder onCreateViewHolder(ViewGroup parent, int viewType) {
        c = parent.getContext();
        return new Vholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Vholder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return arl_videolist.size();
    }

    class Vholder extends RecyclerView.ViewHolder {
        ImageView iv_videothumb;
        TextView tv_vidname;
        CheckBox cb_selection;

        public Vholder(View itemView) {
            super(itemView);
            iv_videothumb = itemView.findViewById(R.id.image_preview);
            tv_vidname = itemView.findViewById(R.id.file_name);
            cb_selection = itemView.findViewById(R.id.cb_selection);
        }

        public void setData(int position) {
            // asBitmap with the video path makes Glide decode a still image from the video file
            // for the thumbnail.
            Glide.with(c).asBitmap().load(arl_videolist.get(position).videoPath).centerCrop().into(iv_videothumb);
            tv_vidname.setText(arl_videolist.get(position).videoName);
            // Sets the checkbox from the selection list again because holders are reused for other
            // items.
            if (arl_videoselected.contains(arl_videolist.get(position))) {
                cb_selection.setChecked(true);
            } else {
                cb_selection.setChecked(false);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is changed here by hand. No notify call is made, so only this
                    // row changes on screen.
                    if (arl_videoselected.contains(arl_videolist.get(position))) {
                        cb_selection.setChecked(false);
                        arl_videoselected.remove(arl_videolist.get(position));
                    } else {
                        // A tap on a new video with 15 already picked shows a message and changes
                        // nothing.
                        if (arl_videoselected.size() < 15) {
                            cb_selection.setChecked(true);
                            arl_videoselected.add(arl_videolist.get(position));
                        } else {
                            Toast.makeText(c, "Fifteen videos at a time.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, so taps made later change what the caller holds.
     */
    public ArrayList<VideoData> getSelectedVideos() {
        return arl_videoselected;
    }

    public void setListner(operationlistner listner) {
        this.listner = listner;
    }

    /**
     * Callbacks that take the list of selected videos.
     */
    public interface operationlistner {
        void onCheck(ArrayList<VideoData> arl_videoSelected);

        void onClick(ArrayList<VideoData> arl_videoSelected);
    }
}

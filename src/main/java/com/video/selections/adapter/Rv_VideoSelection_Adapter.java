/*
 * RecyclerView adapter that shows one row per video, with a thumbnail loaded by Glide from the
 * stored file path and the formatted duration. The Context used for Glide is captured when the
 * first view holder is created. A tap reports only the adapter position to the listener registered
 * through SetonClickListner, and the caller maps that position back to its own list.
 */
package com.video.selections.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.selections.model.Model_AllListFile;
import com.video.tomp3.R;

import java.util.ArrayList;

public class Rv_VideoSelection_Adapter extends RecyclerView.Adapter<Rv_VideoSelection_Adapter.Vholder> {

    ArrayList<Model_AllListFile> arl_vidlist;
    /**
     * Must be set through SetonClickListner before the first tap, since onClick calls it directly.
     */
    Oncicks clicks;
    Context context;



    public Rv_VideoSelection_Adapter(ArrayList<Model_AllListFile> arl_vidlist)
    {
        this.arl_vidlist = arl_vidlist;
    }

    @Override
    public Vholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so setData can pass it to Glide without reaching into the item view.
        context = parent.getContext();
        return new Vholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_videoselection_siglevideo,parent,false));
    }

    @Override
    public void onBindViewHolder(Vholder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return arl_vidlist.size();
    }

    class Vholder extends RecyclerView.ViewHolder
    {
        ImageView iv_thumb;
        TextView tv_duration;

        public Vholder(View itemView) {
            super(itemView);

            iv_thumb = itemView.findViewById(R.id.iv_vidthumbnail);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }

        public void setData(int position)
        {

            // Glide loads the file at the stored path as a bitmap into the thumbnail view.
            Glide.with(context)
                    .asBitmap()
                    .centerInside()
                    .load(arl_vidlist.get(position).getFile_Original_path())
                    .centerCrop()
                    .into(iv_thumb);

            tv_duration.setText(arl_vidlist.get(position).getDuration());

            // A new listener is attached on every bind, so a recycled row reports the position it
            // was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks.onSingleClick(position);
                }
            });
        }
    }

    public void SetonClickListner(Oncicks oncicks)
    {
        this.clicks =  oncicks;
    }

    public interface Oncicks
    {
        void onSingleClick(int position);
    }

}

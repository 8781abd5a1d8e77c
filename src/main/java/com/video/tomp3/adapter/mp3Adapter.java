/*
 * Lists audio file paths, each with an icon, the file name, a checkbox and an options button.
 * Checked paths are kept in arl_selected, separate from the shown list. In ringtone mode every row
 * gets one fixed icon. Otherwise it loads a jpg named after the file's base name from the app's
 * folder under external storage, and falls back to a music icon if that fails. Checkbox changes,
 * selectAll and clearAll report the live selection through onCheckedListner. Row taps and option
 * taps pass the path on to the same listener. The Context c is taken in onCreateViewHolder, so it
 * is set before any setData runs.
 */
package com.video.tomp3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.video.tomp3.R;

import java.io.File;
import java.util.ArrayList;

public class mp3Adapter extends RecyclerView.Adapter<mp3Adapter.vholder> {

    ArrayList<String> arl_mp3;
    Context c;
    boolean isRingtone;
    /**
     * Holds full paths, not positions, so a selection follows the path even if rows move.
     */
    ArrayList<String> arl_selected = new ArrayList<>();
    /**
     * Row taps, checkbox presses and option taps call this with no null check, so setListners has
     * to run before the user touches a row. selectAll and clearAll do check it.
     */
    setListner listner;

    public mp3Adapter(ArrayList<String> arl_mp3, boolean isRingtone) {
        this.arl_mp3 = arl_mp3;
        this.isRingtone = isRingtone;
    }

    @Override
    public vholder onCreateViewHolder(ViewGroup parent, int viewType) {
        c = parent.getContext();
        return new vholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(vholder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return arl_mp3.size();
    }

    class vholder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView iv_rowicon, iv_option, iv_error;
        CheckBox cb_selection;

        public vholder(View itemView) {
            super(itemView);
            iv_rowicon = itemView.findViewById(R.id.row_icon);
            tv_name = itemView.findViewById(R.id.row_title);
            cb_selection = itemView.findViewById(R.id.cb_selection);
            iv_option = itemView.findViewById(R.id.row_options_button);
            iv_error = itemView.findViewById(R.id.iv_error);
        }


        public void setData(int position) {
            File tempFile = new File(arl_mp3.get(position));
            String fname = tempFile.getName();
            // Drops everything from the last dot to get the base name, so "song.mp3" becomes
            // "song". A name with no dot is kept whole.
            if (fname.contains(".")) fname = fname.substring(0, fname.lastIndexOf("."));

            // For a path ending in "/song.mp3", this gives the external storage root plus
            // "/Android/data/", the package name, and "/song.jpg".
            String filleThumb = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + c.getPackageName() + "/" + fname + ".jpg";

            if (isRingtone) {
                Glide.with(c).asBitmap().load(c.getResources().getDrawable(R.drawable.ringtone)).fitCenter().error(c.getResources().getDrawable(R.drawable.ringtone)).into(iv_rowicon);
            } else {
                // Both callbacks return false, so Glide still sets the image on the target itself.
                // Each callback resets both views' visibility because a recycled holder may still
                // show the error icon from an earlier row.
                Glide.with(c).load(filleThumb).centerCrop().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        iv_error.setImageDrawable(c.getResources().getDrawable(R.drawable.music));
                        iv_error.setVisibility(View.VISIBLE);
                        iv_rowicon.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        iv_error.setVisibility(View.GONE);
                        iv_rowicon.setVisibility(View.VISIBLE);
                        iv_rowicon.setImageDrawable(resource);
                        return false;
                    }
                }).override(350, 350).into(iv_rowicon);
            }
            // The checkbox is set from arl_selected on every bind because holders are reused for
            // other paths.
            if (arl_selected.contains(arl_mp3.get(position))) {
                cb_selection.setChecked(true);
            } else {
                cb_selection.setChecked(false);
            }
            // Unlike fname, the title keeps the extension, so "song.mp3" is shown in full.
            tv_name.setText(new File(arl_mp3.get(position)).getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listner.onClicklistner(arl_mp3.get(position));
                }
            });
            cb_selection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed is true only for a user touch. So the setChecked calls during
                    // binding, which can reach a listener left from a previous bind, do not change
                    // the selection.
                    if (buttonView.isPressed()) {
                        if (isChecked) {
                            // The contains check keeps each path in the list at most once.
                            if (!arl_selected.contains(arl_mp3.get(position))) {
                                arl_selected.add(arl_mp3.get(position));
                                listner.onCheckedListner(arl_selected);
                            }
                        } else {
                            if (arl_selected.contains(arl_mp3.get(position))) {
                                arl_selected.remove(arl_mp3.get(position));
                                listner.onCheckedListner(arl_selected);
                            }
                        }
                    }
                }
            });
            iv_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the button itself along with the path and position, so the listener
                    // can tie what it shows to this row.
                    listner.onOptionSelected(arl_mp3.get(position), iv_option, position);
                }
            });
        }
    }

    /**
     * True as soon as at least one path is checked.
     */
    public boolean isDeleteEnable() {
        if (arl_selected.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empties the selection and redraws, but does not call onCheckedListner, unlike clearAll.
     */
    public void clearSelectionList() {
        arl_selected.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return arl_selected.size();
    }

    /**
     * Rebuilds the selection as every path in list order, so calling it twice gives no duplicates.
     */
    public void selectAll() {
        arl_selected.clear();
        for (int i = 0; i < arl_mp3.size(); i++) {
            arl_selected.add(arl_mp3.get(i));
        }
        if (listner != null)
            listner.onCheckedListner(arl_selected);
        notifyDataSetChanged();
    }

    public void clearAll() {
        arl_selected.clear();
        if (listner != null)
            listner.onCheckedListner(arl_selected);
        notifyDataSetChanged();
    }

    /**
     * Callbacks for selection changes, row taps and the per-row options button.
     */
    public interface setListner {
        void onCheckedListner(ArrayList<String> arl_string);

        void onClicklistner(String string);

        void onOptionSelected(String path, View view, int position);
    }

    public void setListners(setListner listner) {
        this.listner = listner;
    }

}

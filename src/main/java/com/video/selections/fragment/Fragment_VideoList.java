/*
 * Builds one page of the video selection pager from a serialized video list in its arguments and
 * shows it as a three-column grid. Taps go back to the hosting activity instead of being handled
 * here.
 */
package com.video.selections.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.selections.adapter.Rv_VideoSelection_Adapter;
import com.video.selections.adapter.ViewpagerAdapter;
import com.video.selections.model.Model_AllListFile;
import com.video.tomp3.R;

import java.util.ArrayList;

/**
 * One folder's page of Video_Selection: a grid of its videos. A tap hands the video's path to the
 * activity through ViewpagerAdapter.VideoClick.
 */
public class Fragment_VideoList extends Fragment {

    public Fragment_VideoList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        // The arguments must hold a serializable ArrayList under "vidlist"; requireArguments
        // throws when the fragment was made without arguments.
        ArrayList<Model_AllListFile> arl_vidlist = (ArrayList<Model_AllListFile>) requireArguments().getSerializable("vidlist");

        RecyclerView rv_videos = view.findViewById(R.id.rv_videos);
        rv_videos.setLayoutManager(new GridLayoutManager(getContext(), 3));
        Rv_VideoSelection_Adapter adapter = new Rv_VideoSelection_Adapter(arl_vidlist);
        // The hosting activity must implement ViewpagerAdapter.VideoClick, or the cast fails on
        // the first tap; the position indexes the same list the adapter shows, so they stay in
        // step.
        adapter.SetonClickListner(position ->
                ((ViewpagerAdapter.VideoClick) requireActivity()).Slections(arl_vidlist.get(position).getFile_Original_path()));
        rv_videos.setAdapter(adapter);
        return view;
    }
}

/*
 * Pager adapter that builds one Fragment_VideoList per folder group and titles each tab with the
 * group's folder name. The group list is stored in a static field that every construction
 * replaces. VideoClick is the callback Video_Selection implements to receive a chosen path.
 */
package com.video.selections.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.video.selections.fragment.Fragment_VideoList;
import com.video.selections.model.Model_VidList_Buketname;

import java.util.ArrayList;

public class ViewpagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Static and overwritten by each constructor call, so every instance reads the list given to
     * the most recent one.
     */
    public static ArrayList<Model_VidList_Buketname> arl_finalvidlist ;

    public ViewpagerAdapter(@NonNull FragmentManager fm, ArrayList<Model_VidList_Buketname> arl_finalvidlist)
    {
        super(fm);
        ViewpagerAdapter.arl_finalvidlist = arl_finalvidlist;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Fragment_VideoList frag_vid = new Fragment_VideoList();
        Bundle args = new Bundle();
        // The folder's video list is passed as a Serializable in the fragment's arguments, which
        // are kept when the fragment is recreated.
        args.putSerializable("vidlist",arl_finalvidlist.get(position).getArl_video());
        frag_vid.setArguments(args);

        return frag_vid;
    }

    @Override
    public int getCount() {
        return arl_finalvidlist.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return arl_finalvidlist.get(position).getBucket_name();
    }

    /**
     * Video_Selection implements this, and its Slections returns the path as the activity result.
     */
    public interface VideoClick
    {
        void Slections(String value) ;
    }
}

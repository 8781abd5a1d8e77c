/*
 * Pairs a folder name with its video list; the list is kept by reference, so later changes made by
 * its owner show here as well.
 */
package com.video.selections.model;

import java.util.ArrayList;

/**
 * One folder tab: the folder name and the videos in it.
 */
public class Model_VidList_Buketname {

    String bucket_name;
    ArrayList<Model_AllListFile> arl_video;

    public Model_VidList_Buketname(String bucket_name, ArrayList<Model_AllListFile> arl_video) {
        this.bucket_name = bucket_name;
        this.arl_video = arl_video;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public ArrayList<Model_AllListFile> getArl_video() {
        return arl_video;
    }
}

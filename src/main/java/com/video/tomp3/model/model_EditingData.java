/*
 * Adds nothing to EditingDataModel; its constructor passes all four values straight to the parent.
 */
package com.video.tomp3.model;

/**
 * The older editor's name for {@link EditingDataModel}.
 */
public class model_EditingData extends EditingDataModel {

    public model_EditingData(String filePath, String outputPath, String startTime, String duration) {
        super(filePath, outputPath, startTime, duration);
    }
}

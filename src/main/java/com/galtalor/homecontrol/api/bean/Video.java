package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;
import com.galtalor.homecontrol.bean.LibraryItem;

/**
 * A recorded video of the site's library, or one still recording. createdAt is when the
 * recording started.
 */
public class Video extends LibraryItem {

    @Expose
    private Integer videoId;
    @Expose
    private Integer cameraId;

    /**
     * 0 for images, 1 for videos.
     */
    @Override
    public int getType() {
        return 1;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public Integer getCameraId() {
        return cameraId;
    }
}

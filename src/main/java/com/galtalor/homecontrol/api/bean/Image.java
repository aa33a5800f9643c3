package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;
import com.galtalor.homecontrol.bean.LibraryItem;

/**
 * A snapshot of the site's library.
 */
public class Image extends LibraryItem {

    @Expose
    private Integer imageId;

    /**
     * 0 for images, 1 for videos.
     */
    @Override
    public int getType() {
        return 0;
    }

    public Integer getImageId() {
        return imageId;
    }
}

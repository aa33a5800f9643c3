/*
 * Abstract base for library entries that carries a creation timestamp string and a preview bitmap
 * kept only in memory. It also provides a singleton comparator that sorts entries newest first,
 * using the time parsed from createdAt by ApiUtils.getDate.
 */
package com.galtalor.homecontrol.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.galtalor.homecontrol.api.ApiUtils;

import java.util.Comparator;
import java.util.Date;

public abstract class LibraryItem {

    public abstract int getType();

    @Expose
    protected String createdAt;

    // NOTE: preview is not persisted
    private transient Bitmap mPreview;

    public Bitmap getPreview() {
        return mPreview;
    }

    public void setPreview(Bitmap preview) {
        this.mPreview = preview;
    }

    public boolean hasPreview() {
        return mPreview != null;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public static class LibraryItemComparator implements Comparator<LibraryItem>{

        private static LibraryItemComparator instance = new LibraryItemComparator();

        private LibraryItemComparator() {
        }

        public static LibraryItemComparator getInstance(){
            return instance;
        }

        private int getDateTimeInt(Date date) {

            // The time is truncated to whole seconds, so two items created within the same second
            // compare as equal.
            return (int) (date.getTime() / 1000);
        }

        @Override
        public int compare(LibraryItem lhs, LibraryItem rhs) {

            Date lhsDate = ApiUtils.getDate(lhs.getCreatedAt());
            Date rhsDate = ApiUtils.getDate(rhs.getCreatedAt());
            // Subtracting lhs from rhs gives descending order: lhs at 100 s and rhs at 200 s yield
            // 100, so rhs sorts first.
            return getDateTimeInt(rhsDate) - getDateTimeInt(lhsDate);

        }

    }
}

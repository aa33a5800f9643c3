/*
 * Holds one temperature reading with its id and time, parcelable between Android components, and
 * offers a comparator that sorts readings by their recorded time.
 */
package com.galtalor.homecontrol.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.galtalor.homecontrol.api.ApiUtils;

import java.util.Comparator;

public class Record implements Parcelable {

    @Expose
    private Integer recordId;
    @Expose
    private Double celsius;
    @Expose
    private String recordedAt;

    public Integer getRecordId() {
        return recordId;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public Double getCelsius() {
        return celsius;
    }

    public void setCelsius(Double celsius) {
        this.celsius = celsius;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each value, so a null id or temperature survives the
        // round trip; the constructor must read in this same order.
        dest.writeValue(this.recordId);
        dest.writeValue(this.celsius);
        dest.writeString(this.recordedAt);
    }

    public static Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    private Record(Parcel in) {
        this.recordId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.celsius = (Double) in.readValue(Double.class.getClassLoader());
        this.recordedAt = in.readString();
    }

    // orders records by recording time, oldest first
    public static class RecordComparator implements Comparator<Record> {
        /**
         * One shared instance; the comparator holds no state, so callers reuse it through
         * getInstance.
         */
        private static RecordComparator instance = new RecordComparator();
        @Override
        public int compare(Record recordLHS, Record recordRHS) {
            // Both recordedAt strings are parsed by ApiUtils.getDate and compared as milliseconds,
            // so a reading at 10:00 sorts before one at 11:00 on the same day.
            return Long.compare(ApiUtils.getDate(recordLHS.getRecordedAt()).getTime(), ApiUtils.getDate(recordRHS.getRecordedAt()).getTime());
        }

        private RecordComparator(){}
        public static RecordComparator getInstance(){
            return instance;
        }
    }
}

package com.galtalor.android.mss.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a window of time on a timeline.
 * This is useful to have a specific time window for a given time (position/time coordinates converters).
 * A window built from a sequence spans at most one hour before and one hour after the given time,
 * clamped to the sequence bounds.
 */
class PlayerTimeWindow implements Parcelable {

    private static final long ONE_HOUR_MS = 60 * 60 * 1000;
    static final int UNDEFINED_START_OFFSET = -1;

    // Absolute start time in milliseconds of this time window...
    private long start;
    // Position on this time window (in fact a time - but with started offset is actually a "position"
    private long saved;
    // Absolute end time in milliseconds of this time window
    private long end;
    // An offset added to times when converting them to positions (-1 while undefined)
    private long start_offset;


    PlayerTimeWindow() {
        start = 0;
        saved = -1;
        end = 0;
        start_offset = UNDEFINED_START_OFFSET;
    }

    PlayerTimeWindow(GaltalorTimelineSequence sequence, long time_ms) {
        // Sequence bounds are in seconds. The long literal keeps the multiplication in long
        // arithmetic.
        long seq_start = sequence.getStartTime() * 1000L;
        long seq_end = sequence.getEndTime() * 1000L;
        // A time of zero or less means no time was given, so the window is placed at the sequence
        // start.
        if (time_ms <= 0) {
            time_ms = seq_start;
        }
        // The window is at most one hour either side of the time, clamped to the sequence.
        // Example: sequence 0 to 14400000 ms and time 1200000 give start 0, end 4800000 and saved
        // 1200000.
        start = Math.max(seq_start, (time_ms - ONE_HOUR_MS));
        end = Math.min(seq_end, (time_ms + ONE_HOUR_MS));
        // Saved is relative to start, so it is a position inside the window rather than an
        // absolute time.
        saved = (time_ms - start);
        start_offset = UNDEFINED_START_OFFSET;
    }

    PlayerTimeWindow(GaltalorTimelineEvent event) {
        start = event.getStartTime() * 1000L;
        saved = -1;
        end = (event.getEndTime() * 1000L);
        start_offset = UNDEFINED_START_OFFSET;
    }


    PlayerTimeWindow(long start_time_ms) {
        start = start_time_ms;
        saved = -1;
        // An end of -1 means no end is known.
        end = -1;
        start_offset = UNDEFINED_START_OFFSET;
    }


    // =================== Getter/setter

    long getSavedPosition() {
        // -1 marks that nothing was saved, and it is reported as position 0.
        return (saved == -1) ? 0 : saved;
    }

    long getStartTime() {
        return start;
    }

    long getEndTime() {
        return end;
    }

    long getStartOffset() {
        return start_offset;
    }


    // =================== Public methods

    boolean isTimeSeekable(long time_ms) {
        // Both bounds are shifted by start_offset, and while that is undefined they are shifted by
        // -1.
        return ((time_ms >= (start + start_offset)) && (time_ms <= (end + start_offset)));
    }

    long convertTimeToPosition(long time_ms) {
        // Example: start 1000, offset 500 and time 3000 give position 2500.
        return ((time_ms - start) + start_offset);
    }

    void savePosition(long position_ms) {
        saved = position_ms;
    }

    void setStartOffset(long start_offset_ms) {
        start_offset = start_offset_ms;
    }


    // =================== Object overrides

    @Override
    public String toString() {
        return "[" + start + " (offset: " + start_offset + " (" + saved + ") " + end + "]";
    }

    // =================== Parcelable interface

    // Parcelling part
    private PlayerTimeWindow(Parcel in) {
        // Read order must match the write order in writeToParcel.
        start = in.readLong();
        saved = in.readLong();
        end = in.readLong();
        start_offset = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(saved);
        dest.writeLong(end);
        dest.writeLong(start_offset);
    }

    public static final Creator<PlayerTimeWindow> CREATOR = new Creator<PlayerTimeWindow>() {
        @Override
        public PlayerTimeWindow createFromParcel(Parcel in) {
            return new PlayerTimeWindow(in);
        }

        @Override
        public PlayerTimeWindow[] newArray(int size) {
            return new PlayerTimeWindow[size];
        }
    };
}

/*
 * Holds one timeline section: id, start time, duration and delay, filled from JSON by its
 * generated mapper. It reports itself through the GaltalorTimelineGenericEvent accessors with the
 * section event type.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class GaltalorTimelineSequence extends GaltalorTimelineGenericEvent {

    @JsonField public Integer delay;
    @JsonField public Integer duration;
    @JsonField public String sequence_id;
    @JsonField public Integer start_time;

    static GaltalorTimelineSequence newEmptySequence() {
        return new GaltalorTimelineSequence();
    }

    /**
     * Both Integers are unboxed, so start_time and duration must be set or a NullPointerException
     * is thrown; start_time 10 and duration 5 give 15.
     */
    public Integer endTime() {
        return start_time + duration;
    }

    @Override
    public String toString() {
        return "GaltalorTimelineSequence " + sequence_id + " / " + delay + " / " + duration + "  / " + start_time;
    }

    @Override
    public String getId() {
        return sequence_id;
    }

    /**
     * Unboxes start_time and widens it to long, so it must not be null.
     */
    @Override
    public long getStartTime() {
        return start_time;
    }

    @Override
    public long getEndTime() {
        return endTime();
    }

    @Override
    public GaltalorEventType getType() {
        return GaltalorEventType.EVENT_TYPE_SECTION;
    }

    /**
     * Sequences always report an empty server string.
     */
    @Override
    public String getServer() {
        return "";
    }

    /**
     * Receives the loaded sequences together with a GaltalorError argument.
     */
    public interface LoadSequencesCallback {
        void onSequencesLoaded(List<GaltalorTimelineSequence> sequencesList, GaltalorError error);
    }

}

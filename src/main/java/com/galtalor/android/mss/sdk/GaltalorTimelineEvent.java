/*
 * Models one timeline event whose fields arrive as boxed JSON values, exposed through the generic
 * event getters it overrides. The event string is the only input to the type mapping in
 * getTypeForEvent. That type, together with has_media, decides whether the media library shows the
 * event. Start and end times are the integer fields widened to long, and CHRONOLOGICAL_START_CMP
 * orders events by start time.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Timeline event object
 */
@JsonObject
public class GaltalorTimelineEvent extends GaltalorTimelineGenericEvent {

    /**
     * static helper to create a GaltalorTimelineEvent of type shutter closed event.
     */
    static GaltalorTimelineEvent newEmptyShutterClosedEvent() {
        // Only the event string is set, so the result maps to EVENT_TYPE_SHUTTER_CLOSE while every
        // other field stays null.
        GaltalorTimelineEvent e = new GaltalorTimelineEvent();
        e.event = "cameraStatus.shutter.close";
        return e;
    }

    @Override
    public String getId() {
        return camera_event_u_u_i_d;
    }

    /**
     * Both time getters unbox occurred_at and end_at, so each throws NullPointerException when its
     * field is null, as for an event built by newEmptyShutterClosedEvent.
     */
    @Override
    public long getStartTime() {return occurred_at;}

    @Override
    public long getEndTime() {return end_at;}

    @Override
    public GaltalorEventType getType() {
        return getTypeForEvent();
    }

    @Override
    public String getServer() {return "";}

    public interface LoadEventsCallback {
        void onEventsLoaded(List<GaltalorTimelineEvent> result, GaltalorError error);
    }

    @JsonField
    public String site_id;

    @JsonField
    public String camera_id;

    @JsonField
    public String device_id;

    @JsonField
    public String event;

    @JsonField
    public Integer occurred_at;

    @JsonField
    public Integer end_at;

    @JsonField
    public Integer security_level;

    @JsonField
    public String message_type;

    @JsonField
    public Boolean has_media;

    @JsonField
    public String camera_event_u_u_i_d;


    static final int MINIMAL_EVENT_DURATION = 10;

    /**
     * Switching on a null event throws NullPointerException. Several alarm names share a type: for
     * example, alarm.trespass.window.shockOnly and alarm.trespass.internalDoor both give
     * EVENT_TYPE_TAG. Every string not listed falls to EVENT_TYPE_SHUTTER_OPEN.
     */
    private GaltalorEventType getTypeForEvent() {
        GaltalorEventType eventType;
        switch (event) {
            case "alarm.smoke.smokeDetection":
            case "alarm.smoke":
                eventType = GaltalorEventType.EVENT_TYPE_SMOKE;
                break;
            case "alarm.trespass.infraredImageDetection":
                eventType = GaltalorEventType.EVENT_TYPE_PIRMOTION;
                break;
            case "alarm.trespass.infraredDetection":
                eventType = GaltalorEventType.EVENT_TYPE_PIR;
                break;
            case "alarm.trespass.externalDoor":
            case "alarm.trespass.externalDoor.shockOnly":
            case "alarm.trespass.externalDoor.openingWithShock":
            case "alarm.trespass.externalDoor.openingWithoutShock":
            case "alarm.trespass.internalDoor":
            case "alarm.trespass.internalDoor.shockOnly":
            case "alarm.trespass.internalDoor.openingWithShock":
            case "alarm.trespass.internalDoor.openingWithoutShock":
            case "alarm.trespass.other":
            case "alarm.trespass.other.shockOnly":
            case "alarm.trespass.other.openingWithShock":
            case "alarm.trespass.other.openingWithoutShock":
            case "alarm.trespass.window":
            case "alarm.trespass.window.shockOnly":
            case "alarm.trespass.window.openingWithShock":
            case "alarm.trespass.window.openingWithoutShock":
                eventType = GaltalorEventType.EVENT_TYPE_TAG;
                break;
            case "cameraStatus.shutter.close":
                eventType = GaltalorEventType.EVENT_TYPE_SHUTTER_CLOSE;
                break;
            default:
                eventType = GaltalorEventType.EVENT_TYPE_SHUTTER_OPEN;
                break;
        }
        return eventType;
    }

    public enum GaltalorTimelineEventMediaFormat {

        EVENT_MEDIA_GIF("gif"),
        EVENT_MEDIA_VIDEO("video"),
        EVENT_MEDIA_SPRITE("sprite");

        /**
         * The lowercase name returned by getValue for each constant.
         */
        private String value;

        GaltalorTimelineEventMediaFormat(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum MFXTimelineEventType {

        EVENT_TYPE_SECURITY("security"),
        EVENT_TYPE_DIAGNOSIS("diagnosis"),
        EVENT_TYPE_ALL("all");

        private String value;

        MFXTimelineEventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Sorts by occurred_at ascending, so 100 comes before 250. compareTo avoids the overflow a
     * subtraction could hit, and a null occurred_at on either side throws NullPointerException.
     */
    public static final Comparator<GaltalorTimelineEvent> CHRONOLOGICAL_START_CMP = new Comparator<GaltalorTimelineEvent>() {

        @Override
        public int compare(GaltalorTimelineEvent lhs, GaltalorTimelineEvent rhs) {
            return lhs.occurred_at.compareTo(rhs.occurred_at);
        }
    };

    @Override
    Boolean shouldMediaLibraryDisplayEvent() {
        // has_media is unboxed, so a null value throws NullPointerException.
        boolean shouldDisplay = has_media;

        if (shouldDisplay) {
            // An event with media is shown only for the four alarm types. For example, has_media
            // true with alarm.smoke gives true, while the same flag with
            // cameraStatus.shutter.close gives false.
            switch (getType()) {
                case EVENT_TYPE_PIRMOTION:
                case EVENT_TYPE_PIR:
                case EVENT_TYPE_TAG:
                case EVENT_TYPE_SMOKE:
                    shouldDisplay = true;
                    break;
                default:
                    shouldDisplay = false;
                    break;
            }
        }
        return shouldDisplay;
    }

    /** Common interface for callbacks of getEvents.
     */
    interface GetEventsCallback {
        void onGetEventsResult(List<GaltalorTimelineEvent> events, GaltalorError error);
    }

}

/*
 * Base type shared by timeline events and sequences, with start and end times in epoch seconds. It
 * provides start-time comparators, a type filter deciding which items the timeline shows and an
 * inclusive overlap test against a display window.
 */
package com.galtalor.android.mss.sdk;

import java.util.Comparator;

public abstract class GaltalorTimelineGenericEvent {

	/**
	 * Orders by start time ascending, with equal starts comparing as 0; explicit comparisons avoid
	 * the overflow that subtracting two longs could cause.
	 */
	public static final Comparator<GaltalorTimelineGenericEvent> DATE_ASC_COMPARATOR = new Comparator<GaltalorTimelineGenericEvent>() {
		@Override
		public int compare(GaltalorTimelineGenericEvent e1, GaltalorTimelineGenericEvent e2) {
			return e1.getStartTime() > e2.getStartTime() ? 1 : (e2.getStartTime() > e1.getStartTime() ? -1 : 0);
		}
	};

	/**
	 * Same test with the operands swapped, giving newest first.
	 */
	public static final Comparator<GaltalorTimelineGenericEvent> DATE_DESC_COMPARATOR = new Comparator<GaltalorTimelineGenericEvent>() {
		@Override
		public int compare(GaltalorTimelineGenericEvent e1, GaltalorTimelineGenericEvent e2) {
			return e2.getStartTime() > e1.getStartTime() ? 1 : (e1.getStartTime() > e2.getStartTime() ? -1 : 0);
		}
	};


	/**
	 * Only PIR, PIR motion, tag, smoke and shutter-close items are shown. Section, shutter-open
	 * and any other type are hidden. It is final, so subclasses cannot change this choice.
	 */
	final Boolean shouldTimelineDisplayEvent() {
		boolean shouldDisplay = false;

		switch (getType()) {
			case EVENT_TYPE_PIRMOTION:
			case EVENT_TYPE_PIR:
			case EVENT_TYPE_TAG:
			case EVENT_TYPE_SMOKE:
			case EVENT_TYPE_SHUTTER_CLOSE:
				shouldDisplay = true;

				break;
			case EVENT_TYPE_SECTION:
			case EVENT_TYPE_SHUTTER_OPEN:
			default:
				break;
		}

		return shouldDisplay;
	}

	/**
	 * The base answer is false; unlike the timeline filter, subclasses may override it.
	 */
	Boolean shouldMediaLibraryDisplayEvent() {
		return false;
	}

	/**
	 * Each type carries a fixed numeric code, returned by getValue.
	 */
	public enum GaltalorEventType {
		EVENT_TYPE_PIR(1),
		EVENT_TYPE_PIRMOTION(2),
		EVENT_TYPE_SMOKE(3),
		EVENT_TYPE_TAG(4),
		EVENT_TYPE_SECTION(5),
		EVENT_TYPE_SHUTTER_CLOSE(6),
		EVENT_TYPE_SHUTTER_OPEN(7);

		private int value;

		GaltalorEventType (int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public abstract String getId();
	public abstract GaltalorEventType getType();

	// time should be in epoch time in seconds
	public abstract long getStartTime();
	public abstract long getEndTime();

	public abstract String getServer();

	/**
	 * True when the window's start or end falls inside the item, or the window covers it, all
	 * bounds inclusive. E.g. an item from 100 to 200 overlaps a window from 150 to 300, but not
	 * one from 201 to 300.
	 */
	public boolean includes(long start , long end) {
		return (start >= getStartTime() && start <= getEndTime()) ||
				(end >= getStartTime() && end <= getEndTime()) ||
				(start <= getStartTime() && end >= getEndTime());
	}

	/**
	 * Signals that the manager's lists have changed and should be redrawn.
	 */
	public interface GaltalorTimelineDataCallback {
		void onNewData();
	}

	/**
	 * Receives each item found by a window scan.
	 */
	public interface GaltalorTimelineEventIterationCallback {
		void onEventIteration(GaltalorTimelineGenericEvent event);
	}
}

/*
 * Keeps an in-memory timeline of one camera's events and sequences, fetched from the camera in
 * time windows and searched by the timeline UI. startCollectingEvents posts a task on the given
 * Handler that reposts itself every 30 seconds. Each run asks the camera for items newer than the
 * last one held, or for the whole span in days when nothing is held. Each reply is filtered,
 * merged, sorted ascending by start time and pruned of items older than the span before the data
 * callback is told. Lookups scan the lists in that order, take milliseconds and compare in
 * seconds. Callbacks are held weakly, so callers must keep them alive.
 */
package com.galtalor.android.mss.sdk;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class GaltalorTimelineEventManager {

	private static final String TAG = "Buzz/EventManager";

	/**
	 * Period between collection runs in seconds; multiplied by 1000 when reposting with
	 * postDelayed.
	 */
	private static final int EVENT_COLLECT_TASK_DELAY_SECS = 30;
	/**
	 * Camera span values are in days and are multiplied by this, e.g. a span of 7 reaches 604800
	 * seconds back from now.
	 */
	private static final long SECONDS_A_DAY = 86400;

	private GaltalorVideoDevice mCamera;

	/**
	 * Kept ascending by start time after every load. Getters return this live list, but a merge
	 * into an empty list replaces it with the reply list, so a list handed out earlier can stop
	 * being updated.
	 */
	@NonNull
	private List<GaltalorTimelineEvent> mCurrentEventsList;
	@NonNull
	private List<GaltalorTimelineSequence> mCurrentSequencesList;


	/**
	 * Set by startCollectingEvents; the collect task reposts itself on it while it is non-null.
	 */
	private Handler mHandler;
	/**
	 * Data listener told after each successful load; weakly held, and cleared by
	 * stopCollectingEvents.
	 */
	private WeakReference<GaltalorTimelineGenericEvent.GaltalorTimelineDataCallback> mCallback;
	/**
	 * Pending id searches made while the matching list was empty; answered and dropped after the
	 * next load of that kind.
	 */
	private WeakReference<SearchGaltalorTimelineEventCallback> mEventCallback;
	private WeakReference<SearchGaltalorTimelineSequenceCallback> mSequenceCallback;

	/**
	 * Set when a request of that kind is sent and cleared in its load callback; while either is
	 * set, the periodic task sends no requests at all.
	 */
	private boolean mLockRetrieveEvents, mLockRetrieveSequences;

	GaltalorTimelineEventManager(GaltalorVideoDevice camera) {
		mCamera = camera;

		mCurrentEventsList = new ArrayList<>();
		mCurrentSequencesList = new ArrayList<>();

		mLockRetrieveEvents = false;
		mLockRetrieveSequences = false;
	}

	List<GaltalorTimelineEvent> getEvents() {

		return mCurrentEventsList;
	}

	/**
	 * True only when both lists are empty.
	 */
	boolean hasZeroEvents() {
		return mCurrentEventsList.size() == 0 && mCurrentSequencesList.size() == 0;
	}

	/**
	 * Milliseconds are cut to whole seconds, then the first event whose start and end both include
	 * that second wins; e.g. 1500900 ms becomes 1500 and matches an event spanning 1490 to 1500.
	 */
	GaltalorTimelineEvent getEvent(long time_ms) {
		long time_sec = time_ms/1000;
		GaltalorTimelineEvent event;

		for (Iterator<GaltalorTimelineEvent> iterator = mCurrentEventsList.iterator(); iterator.hasNext(); ) {
			event = iterator.next();

			if (event.getStartTime() <= time_sec && event.getEndTime() >= time_sec) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Because the list is ascending, the first event starting strictly after the second is the
	 * nearest later one.
	 */
	GaltalorTimelineEvent getEventAfter(long time_ms) {
		long time_sec = time_ms/1000;
		GaltalorTimelineEvent event;

		for (Iterator<GaltalorTimelineEvent> iterator = mCurrentEventsList.iterator(); iterator.hasNext(); ) {
			event = iterator.next();

			if (event.getStartTime() > time_sec) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Matched by id and returns the next entry in list order, or null when the event is last or
	 * absent.
	 */
	GaltalorTimelineEvent getEventAfter(@NonNull GaltalorTimelineEvent event) {
		boolean previousEventFound = false;

		for (Iterator<GaltalorTimelineEvent> iterator = mCurrentEventsList.iterator(); iterator.hasNext(); ) {
			GaltalorTimelineEvent tmpEvent = iterator.next();

			if (previousEventFound) {
				return tmpEvent;
			} else if (tmpEvent.getId().equals(event.getId())) {
				previousEventFound = true;
			}
		}

		return null;
	}

	/**
	 * Returns the entry just before the matching id, or null when the event is first or absent.
	 */
	GaltalorTimelineEvent getEventBefore(@NonNull GaltalorTimelineEvent event) {
		GaltalorTimelineEvent last = null;

		for (GaltalorTimelineEvent galtalorTimelineEvent : mCurrentEventsList) {

			if (galtalorTimelineEvent.getId().equals(event.getId())) {
				return last;
			}
			last = galtalorTimelineEvent;
		}

		return null;
	}

	/**
	 * With events loaded, answers at once with the match or null. With none loaded, it keeps the
	 * callback, starts a full-span load unless one is pending, and answers null now; the load
	 * reply then calls eventReceived again with the search result.
	 */
	void getEvent(@NonNull SearchGaltalorTimelineEventCallback callback) {

		if (mCurrentEventsList.size() != 0) {
			for (GaltalorTimelineEvent e : mCurrentEventsList) {
				if (TextUtils.equals(e.getId(), callback.getSearchedId())) {
					callback.eventReceived(e);
					return;
				}
			}

			callback.eventReceived(null);

		} else {
			mEventCallback = new WeakReference<>(callback);
			if (!mLockRetrieveEvents) {
				retrieveEvents(null);
			}
			callback.eventReceived(null);
		}
	}

	/**
	 * Keeps events that have media and start strictly inside the window, e.g. 1000000 to 2000000
	 * ms keeps starts from 1001 to 1999 s; the result is reversed so the newest comes first.
	 */
	List<GaltalorTimelineEvent> getEventsBetween(long startTime_ms, long endTime_ms) {
		ArrayList<GaltalorTimelineEvent> validEvents = new ArrayList<>();

		for (GaltalorTimelineEvent event : mCurrentEventsList) {
			if (event.getStartTime() > startTime_ms/1000 && event.getStartTime() < endTime_ms/1000 && event.has_media) {
				validEvents.add(event);
			}
		}

		Collections.reverse(validEvents);

		return validEvents;
	}

	/**
	 * Bounds are strict here, unlike getEvent, so a time on a sequence's first or last second
	 * matches none.
	 */
	@Nullable
	GaltalorTimelineSequence getSequence(long time_ms) {
		long time_sec = time_ms/1000;
		GaltalorTimelineSequence sequence;

		for (Iterator<GaltalorTimelineSequence> iterator = mCurrentSequencesList.iterator(); iterator.hasNext(); ) {
			sequence = iterator.next();

			if (sequence.getStartTime() < time_sec && sequence.getEndTime() > time_sec) {
				return sequence;
			}
		}
		return null;
	}

	GaltalorTimelineSequence getSequenceAfter(long time_ms) {
		long time_sec = time_ms/1000;
		GaltalorTimelineSequence sequence;

		for (Iterator<GaltalorTimelineSequence> iterator = mCurrentSequencesList.iterator(); iterator.hasNext(); ) {
			sequence = iterator.next();

			if (sequence.getStartTime() > time_sec) {
				return sequence;
			}
		}
		return null;
	}

	GaltalorTimelineSequence getSequenceAfter(@NonNull GaltalorTimelineSequence sequence) {
		boolean previousSequenceFound = false;

		for (Iterator<GaltalorTimelineSequence> iterator = mCurrentSequencesList.iterator(); iterator.hasNext(); ) {
			GaltalorTimelineSequence tmpSequence = iterator.next();

			if (previousSequenceFound) {
				return tmpSequence;
			} else if (tmpSequence.getId().equals(sequence.getId())) {
				previousSequenceFound = true;
			}
		}

		return null;
	}

	/**
	 * Unlike the event search, an empty list gives no immediate answer; the callback is answered
	 * only after the sequence load completes.
	 */
	void getSequence(@NonNull SearchGaltalorTimelineSequenceCallback callback) {

		if (mCurrentSequencesList.size() != 0 ) {

			for (GaltalorTimelineSequence s : mCurrentSequencesList) {
				if (TextUtils.equals(s.sequence_id, callback.getSearchedId())) {
					callback.sequenceReceived(s);
					return;
				}
			}

			callback.sequenceReceived(null);

		} else {
			mSequenceCallback = new WeakReference<>(callback);
			if (!mLockRetrieveSequences) {
				retrieveSequences(null);
			}
		}
	}

	/**
	 * Largest end time among sequences, or 0 when there are none.
	 */
	long getLastSequenceEndTime() {
		long max = 0;

		for (GaltalorTimelineSequence s : mCurrentSequencesList) {
			max = Math.max(max, s.endTime().intValue());
		}

		return max;
	}

	/**
	 * Hands every item overlapping the display window to the callback, in list order; a null list
	 * yields no calls.
	 */
	private <T extends GaltalorTimelineGenericEvent> void getEventsList(List<T> list, long start_display, long end_display, GaltalorTimelineGenericEvent.GaltalorTimelineEventIterationCallback mIteratorCallback) {
		if (list != null) {

			for(T e: list) {
				if (e.includes(start_display, end_display)) {
					mIteratorCallback.onEventIteration(e);
				}
			}
		}
	}

	void getEvents(long start_display, long end_display, GaltalorTimelineGenericEvent.GaltalorTimelineEventIterationCallback mIteratorCallback) {
		getEventsList(mCurrentEventsList, start_display, end_display, mIteratorCallback);
	}

	void getSequences(long start_display, long end_display, GaltalorTimelineGenericEvent.GaltalorTimelineEventIterationCallback mIteratorCallback) {
		getEventsList(mCurrentSequencesList, start_display, end_display, mIteratorCallback);
	}

	List<GaltalorTimelineSequence> getSequences() {
		return mCurrentSequencesList;
	}

	interface SearchGaltalorTimelineEventCallback {
		void eventReceived(@Nullable GaltalorTimelineEvent event);
		String getSearchedId();
	}

	/**
	 * Loads only when neither retrieve lock is held. Events are fetched from the end of the newest
	 * held event, and sequences only when getCVRSpan() is positive. The task reposts itself
	 * whatever happened, so collection continues until stopCollectingEvents removes it.
	 */
	private Runnable mCollectEventsTask = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "Load events and sequences");
			if (!mLockRetrieveEvents && !mLockRetrieveSequences) {
				if (mCurrentEventsList.size() == 0) {
					retrieveEvents(null);
				} else {
					retrieveEvents(mCurrentEventsList.get(mCurrentEventsList.size() - 1));
				}
				if (mCamera.getCVRSpan() > 0) {
					if (mCurrentSequencesList.size() == 0) {
						retrieveSequences(null);
					} else {
						retrieveSequences(mCurrentSequencesList.get(mCurrentSequencesList.size() - 1));
					}

				}
			}

			if (mHandler != null) {
				mHandler.postDelayed(mCollectEventsTask, EVENT_COLLECT_TASK_DELAY_SECS * 1000);
			}
		}
	};

	/**
	 * Removing the task first keeps repeated starts from running two loops. The callback is told
	 * at once so cached data shows immediately, and the loop is posted only when the callback is
	 * still reachable.
	 */
	void startCollectingEvents(Handler mainThreadHandler, GaltalorTimelineGenericEvent.GaltalorTimelineDataCallback callback) {

		mHandler = mainThreadHandler;
		mCallback = new WeakReference<>(callback);

		mHandler.removeCallbacks(mCollectEventsTask);
		Log.d(TAG, "START COLLECTING " + mCurrentEventsList.size());
		if (mCallback != null && mCallback.get() != null) {
			mCallback.get().onNewData();

			mHandler.post(mCollectEventsTask);
		}
	}

	/**
	 * Drops the listener and any queued run. The handler is kept, so a run already executing still
	 * reposts itself.
	 */
	void stopCollectingEvents() {
		Log.d(TAG, "stopCollectingEvents");
		mCallback = null;
		if (mHandler != null) {
			mHandler.removeCallbacks(mCollectEventsTask);
		}
	}

	/**
	 * filterEvents removes non-timeline types from the caller's list in place before the merge.
	 */
	private void addEvents(List<GaltalorTimelineEvent> events) {
		filterEvents(events);

		mCurrentEventsList = mergeEvents(mCurrentEventsList, events, false);
		Collections.sort(mCurrentEventsList, GaltalorTimelineEvent.DATE_ASC_COMPARATOR);

		removeOldestEvents(mCurrentEventsList);
	}

	/**
	 * Sequences are merged without the type filter events get.
	 */
	private void addSequences(List<GaltalorTimelineSequence> sequences) {

		mCurrentSequencesList = mergeEvents(mCurrentSequencesList, sequences, true);
		Collections.sort(mCurrentSequencesList, GaltalorTimelineSequence.DATE_ASC_COMPARATOR);

		removeOldestEvents(mCurrentSequencesList);
	}

	private void filterEvents(List<GaltalorTimelineEvent> events) {

		for (Iterator<GaltalorTimelineEvent> i = events.iterator(); i.hasNext(); ) {
			GaltalorTimelineEvent e = i.next();

			if (!e.shouldTimelineDisplayEvent()) {
				i.remove();
			}
		}
	}

	/**
	 * Appends the new items after the current ones. An incremental fetch starts at the end time of
	 * the newest held item, so that item can come back first in the reply and the older copy is
	 * dropped. Only that first pair is compared, so other repeats stay. A null or empty reply
	 * leaves the list as is, and an empty current list is replaced by the reply itself.
	 */
	private <T extends GaltalorTimelineGenericEvent> List<T> mergeEvents(List<T> currentList, List<T> toAdd, boolean mergeModeWider) {
		if (toAdd != null && toAdd.size() != 0) {
			if (currentList != null && currentList.size() != 0) {
				T newestCurrent = currentList.get(currentList.size() - 1);
				T firstNew = toAdd.get(0);

				// the newest known item is reloaded, keep only the fresh copy
				if (newestCurrent.getId().equals(firstNew.getId())) {
					currentList.remove(newestCurrent);
				}
				currentList.addAll(toAdd);

			} else {
				currentList = toAdd;
			}
		}
		return currentList;
	}

	/**
	 * Drops items that ended before now minus the timeline span, e.g. a span of 30 days gives a
	 * cutoff 2592000 seconds back. Nothing is pruned without a camera.
	 */
	private<T extends GaltalorTimelineGenericEvent>  void removeOldestEvents(List<T> list) {
		if (mCamera != null) {

			long start_cvr = System.currentTimeMillis() / 1000 - mCamera.getCVRTimelineSpan() * SECONDS_A_DAY;

			for(Iterator<T> it = list.iterator(); it.hasNext(); ) {
				T e = it.next();

				if (e.getEndTime() < start_cvr) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Linear id search; TextUtils.equals also matches two null ids.
	 */
	GaltalorTimelineEvent searchEvent(String eventId) {
		for (Iterator<GaltalorTimelineEvent> iterator = mCurrentEventsList.iterator(); iterator.hasNext(); ) {
			GaltalorTimelineEvent event = iterator.next();

			if (TextUtils.equals(event.getId(), eventId)) {
				return event;
			}
		}
		return null;
	}

	/**
	 * The window runs from now back over getCVRTimelineSpan() days, or from the end of the last
	 * loaded event, up to now, in epoch seconds. Only a non-null list is merged; then the lock is
	 * released, a pending search is answered and the listener is told.
	 */
	private void retrieveEvents(GaltalorTimelineEvent lastEventLoaded) {

		mLockRetrieveEvents = true;

		long now = System.currentTimeMillis() / 1000;
		long start = now - SECONDS_A_DAY * mCamera.getCVRTimelineSpan();

		if (lastEventLoaded != null) {
			start =  lastEventLoaded.getEndTime();
		}

		mCamera.getCameraEvents(start, now, new GaltalorTimelineEvent.LoadEventsCallback() {

			@Override
			public void onEventsLoaded(List<GaltalorTimelineEvent> events, GaltalorError error) {
				if (events != null) {
					addEvents(events);
					mLockRetrieveEvents = false;

					if (mEventCallback != null && mEventCallback.get() != null) {
						mEventCallback.get().eventReceived(searchEvent(mEventCallback.get().getSearchedId()));
						mEventCallback.clear();
					}

					mEventCallback = null;

					if (mCallback != null && mCallback.get() != null) {
						mCallback.get().onNewData();
					}
				}
			}

		});

	}


	interface SearchGaltalorTimelineSequenceCallback {
		void sequenceReceived(@Nullable GaltalorTimelineSequence sequence);
		String getSearchedId();
	}

	/**
	 * Same flow as retrieveEvents, but the full window uses getCVRSpan() while pruning still uses
	 * getCVRTimelineSpan().
	 */
	private void retrieveSequences(GaltalorTimelineSequence lastSequenceLoaded) {

		mLockRetrieveSequences = true;

		long now = System.currentTimeMillis() / 1000;
		long start = now - SECONDS_A_DAY * mCamera.getCVRSpan();

		if (lastSequenceLoaded != null) {
			start =  lastSequenceLoaded.getEndTime();
		}

		mCamera.getCameraSequences(start, now, new GaltalorTimelineSequence.LoadSequencesCallback() {

			@Override
			public void onSequencesLoaded(List<GaltalorTimelineSequence> sequences, GaltalorError error) {
				if (sequences != null) {
					addSequences(sequences);
					mLockRetrieveSequences = false;

					if (mSequenceCallback != null && mSequenceCallback.get() != null) {
						mSequenceCallback.get().sequenceReceived(searchSequence(mSequenceCallback.get().getSearchedId()));
						mSequenceCallback.clear();
					}

					mSequenceCallback = null;

					if (mCallback != null && mCallback.get() != null) {
						mCallback.get().onNewData();
					}
				}
			}

		});
	}

	/**
	 * Matches on the sequence_id field, not on getId().
	 */
	GaltalorTimelineSequence searchSequence(String sequenceId) {

		for (GaltalorTimelineSequence sequence : mCurrentSequencesList) {
			if (TextUtils.equals(sequence.sequence_id, sequenceId)) {
				return sequence;
			}
		}

		return null;
	}


}

/*
 * A single process-wide cache hands out one event manager per device id, so screens showing the
 * same camera share one timeline. Managers are held by soft references: the collector may reclaim
 * them under memory pressure, after which a fresh, empty manager is built on the next request. A
 * null camera is stored under the key "0". The asynchronous lookup fetches a site's devices and
 * returns the manager for the matching video device.
 */
package com.galtalor.android.mss.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

class GaltalorTimelineEventManagerFactory {

	private HashMap<String, SoftReference<GaltalorTimelineEventManager>> eventManagers;
	private static GaltalorTimelineEventManagerFactory sInstance;

	/**
	 * Built on the first call together with its map; later calls return the same instance.
	 */
	static GaltalorTimelineEventManagerFactory getInstance() {
		if (sInstance == null) {
			sInstance = new GaltalorTimelineEventManagerFactory();
			sInstance.eventManagers = new HashMap<>();
		}

		return sInstance;
	}

	@NonNull
	GaltalorTimelineEventManager getEventManager(@Nullable GaltalorVideoDevice camera) {
		String id;

		if (camera == null) {
			id = "0";
		} else {
			id = camera.getDeviceId();
		}

		SoftReference<GaltalorTimelineEventManager> managerReference = eventManagers.get(id);
		GaltalorTimelineEventManager manager = managerReference == null ? null : managerReference.get();

		if (manager == null) {
			manager = new GaltalorTimelineEventManager(camera);
			eventManagers.put(id, new SoftReference<>(manager));
		}

		return manager;
	}

	/**
	 * The callback runs only when the device list loads without error and an item with that id is
	 * a video device. It never runs on error or no match, and it runs once for each matching item.
	 */
	void getEventManager(@NonNull String siteId, @NonNull final String cameraId, @NonNull final EventManagerCallback callback) {
		Api.getDevices(siteId, new ApiCallback<GaltalorDevicesList>() {

			@Override
			void onResult(@Nullable GaltalorDevicesList ret, @Nullable GaltalorError error) {
				super.onResult(ret, error);
				if (error == null && ret != null && ret.items != null) {

					for (GaltalorDevice item : ret.items) {
						if (item.getDeviceId().equals(cameraId)) {
							if (item instanceof GaltalorVideoDevice) {
								callback.eventManagerReady(getEventManager((GaltalorVideoDevice) item));
							}
						}
					}
				}
			}
		});
	}

	interface EventManagerCallback {
		void eventManagerReady(GaltalorTimelineEventManager eventManager);
	}
}

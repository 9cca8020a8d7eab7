/*
 * Forwards each cache-entry callback to a wrapped listener, and after a page load also records the
 * current time as the entry's last-referenced time in the cache's data store. Errors are only
 * forwarded.
 */
package com.ironsource.sdk.cache;

import com.ironsource.sdk.errors.ErrorInfo;
import com.ironsource.sdk.listeners.CacheEntryListener;
import org.json.JSONObject;

	public final class ResourceCache$1 implements CacheEntryListener {
		public ResourceCache$1(ResourceCache cacheStore, CacheEntryListener listener) {
			this.cacheStore = cacheStore;
			this.listener = listener;
		}

		// private variables
		private ResourceCache cacheStore;
		private CacheEntryListener listener;

		@Override
		public final void onPageLoaded(CacheEntry entry) {
			// The wrapped listener is notified before the store update, so a failed update cannot
			// block the notification.
			listener.onPageLoaded(entry);
			try {

				JSONObject json = new JSONObject() {{
					put("lastReferencedTime", System.currentTimeMillis());
				}};

				// Any exception from building the JSON or updating the store is printed and
				// swallowed.
				cacheStore.dataStore.updateEntry(entry.getName(), json); // update the last referenced time

			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		@Override
		public final void onError(CacheEntry entry, ErrorInfo error) {
			// No timestamp update happens on error.
			listener.onError(entry, error);
		}
	}

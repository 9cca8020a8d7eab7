// Stand-in for the IronSource SDK (not served by Maven Central): the callbacks for a cached page,
// implemented by ResourceCache$1 (src/main/java).
package com.ironsource.sdk.listeners;

import com.ironsource.sdk.cache.CacheEntry;
import com.ironsource.sdk.errors.ErrorInfo;

public interface CacheEntryListener {

    void onPageLoaded(CacheEntry entry);

    void onError(CacheEntry entry, ErrorInfo error);
}

// Stand-in for the IronSource SDK's resource cache (not served by Maven Central): a cached page,
// known by its name.
package com.ironsource.sdk.cache;

public class CacheEntry {

    private final String name;

    public CacheEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

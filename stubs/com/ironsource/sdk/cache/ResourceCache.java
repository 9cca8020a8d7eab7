// Stand-in for the IronSource SDK's resource cache (not served by Maven Central): only the
// dataStore that ResourceCache$1 (src/main/java) updates when a page has loaded.
// Keep this class free of anonymous classes: their class files would be named ResourceCache$1,
// which is the app's own class in this package.
package com.ironsource.sdk.cache;

public class ResourceCache {

    public final DataStore dataStore = new DataStore();
}

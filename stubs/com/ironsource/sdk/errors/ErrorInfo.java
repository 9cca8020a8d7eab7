// Stand-in for the IronSource SDK (not served by Maven Central): the error a CacheEntryListener
// receives when a cached page fails to load.
package com.ironsource.sdk.errors;

public class ErrorInfo {
}

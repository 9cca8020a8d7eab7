// Stand-in for a Play services measurement internal (not served by Maven Central): the client
// whose service MaxUserPropertiesTask calls (null until one is connected).
package kotlin;

public class MeasurementClient {

    /** The connected MeasurementService, or null. */
    public Object service;
}

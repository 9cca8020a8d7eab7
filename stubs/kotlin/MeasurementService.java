// Stand-in for a Play services measurement internal (not served by Maven Central): the service
// MaxUserPropertiesTask asks for an app's maximum number of user properties.
package kotlin;

public interface MeasurementService {

    void getMaxUserProperties(String appId, ResultListener listener);
}

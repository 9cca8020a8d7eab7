// Stand-in for a Play services measurement internal (not served by Maven Central): the callback
// of MaxUserPropertiesTask; the result may be null (the task reports null when cancelled).
package kotlin;

public interface ResultListener {

    void onResult(Object result);
}

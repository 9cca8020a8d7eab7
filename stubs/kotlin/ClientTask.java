// Stand-in for a Play services measurement internal (not served by Maven Central): the base class
// of kotlin/MaxUserPropertiesTask.java, a task run against a MeasurementClient's service.
package kotlin;

public abstract class ClientTask {

    protected ClientTask(MeasurementClient client, boolean requiresService) {
    }

    /** Called when the task is dropped without running; nothing to do by default. */
    protected void onCancelled() {
    }

    abstract void run();
}

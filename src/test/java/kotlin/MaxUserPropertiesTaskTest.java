/*
 * Checks MaxUserPropertiesTask against a MeasurementClient whose service is a lambda. Running the
 * task passes the app id to the service, and the service's answer reaches the callback. A later
 * onCancelled adds null. Without a service, run throws NullPointerException before any result is
 * reported.
 */
package kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** MaxUserPropertiesTask asks the measurement service and reports null when cancelled. */
public class MaxUserPropertiesTaskTest {
    private final List<Object> results = new ArrayList<>();
    /**
     * Records results in order, so index 1 holds what onCancelled reports.
     */
    private final ResultListener callback = results::add;

    @Test
    public void runAsksServiceForAppAndCancelReportsNull() {
        MeasurementClient client = new MeasurementClient();
        List<String> asked = new ArrayList<>();
        client.service = (MeasurementService) (appId, listener) -> {
            asked.add(appId);
            // Answers synchronously, so 25 has already been recorded when run returns.
            listener.onResult(25);
        };
        MaxUserPropertiesTask task = new MaxUserPropertiesTask(client, "app-1", callback);
        task.run();
        assertEquals(List.of("app-1"), asked);
        assertEquals(List.of((Object) 25), results);

        task.onCancelled();
        assertNull(results.get(1));
    }

    @Test
    public void runWithoutServiceThrows() {
        MaxUserPropertiesTask task = new MaxUserPropertiesTask(new MeasurementClient(), "app-1", callback);
        try {
            task.run();
            // An AssertionError is not caught by the NullPointerException handler, so the test
            // fails if run returns normally.
            throw new AssertionError("expected a NullPointerException");
        } catch (NullPointerException expected) {
            assertTrue(results.isEmpty());
        }
    }
}

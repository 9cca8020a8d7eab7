/*
 * Asks the client's measurement service for the maximum user properties of one app id and hands
 * the listener to that call; if the task is cancelled, the listener gets null instead.
 */
package kotlin;

import com.google.android.gms.common.internal.Preconditions;

final class MaxUserPropertiesTask extends ClientTask {

    final MeasurementClient client;

    final String appId;

    final ResultListener callback;

    MaxUserPropertiesTask(MeasurementClient client, String appId, ResultListener callback) {
        this.client = client;
        this.appId = appId;
        this.callback = callback;
        super(client, true);
    }

    @Override
    protected final void onCancelled() {
        this.callback.onResult(null);
    }

    @Override
    final void run() {
        ((MeasurementService) Preconditions.checkNotNull(this.client.service)).getMaxUserProperties(this.appId, this.callback);
    }
}

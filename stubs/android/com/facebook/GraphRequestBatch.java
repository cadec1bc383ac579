// Stand-in for the Facebook SDK's GraphRequestBatch: sends its requests one after another to the
// local server, then answers the batch callbacks, all on the calling thread.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GraphRequestBatch {
    private final List<GraphRequest> requests;
    private final List<Callback> callbacks = new ArrayList<>();

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    public GraphRequestBatch(Collection<GraphRequest> requests) {
        this.requests = new ArrayList<>(requests);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Sends each request apart, not one batched call.
     */
    public void executeAndWait() {
        for (GraphRequest request : requests) {
            request.executeAndWait();
        }
        for (Callback callback : callbacks) {
            callback.onBatchCompleted(this);
        }
    }
}

// Stand-in for the SignalR 2 Android client, which no registry serves: a future that hands get()
// on to the signalr4j SignalRFuture it wraps.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.ExecutionException;

public class SignalRFuture<V> {

    private final com.github.signalr4j.client.SignalRFuture<V> mFuture;

    public SignalRFuture(com.github.signalr4j.client.SignalRFuture<V> future) {
        mFuture = future;
    }

    public V get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }
}

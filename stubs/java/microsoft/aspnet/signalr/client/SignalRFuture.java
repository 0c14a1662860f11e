// Stand-in for the SignalR 2 Android client, which no registry serves: a Future that hands
// every call on to the signalr4j SignalRFuture it wraps.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SignalRFuture<V> implements Future<V> {

    private final com.github.signalr4j.client.SignalRFuture<V> mFuture;

    public SignalRFuture(com.github.signalr4j.client.SignalRFuture<V> future) {
        mFuture = future;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return mFuture.isCancelled();
    }

    @Override
    public boolean isDone() {
        return mFuture.isDone();
    }
}

// Stand-in for the SignalR 2 Android client, which no registry serves: signalr4j's
// server-sent-events transport, under the old name.
package microsoft.aspnet.signalr.client.transport;

import com.github.signalr4j.client.ConnectionBase;
import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.SignalRFuture;
import com.github.signalr4j.client.http.HttpConnection;
import com.github.signalr4j.client.transport.ConnectionType;
import com.github.signalr4j.client.transport.DataResultCallback;

public class ServerSentEventsTransport extends com.github.signalr4j.client.transport.ServerSentEventsTransport
        implements ClientTransport {

    public ServerSentEventsTransport(Logger logger) {
        super(logger);
        // signalr4j's start() stores its connect future only after execute() returns, but the
        // response callback (on the HTTP thread) reads it: a quick answer would find it null. So
        // the callback waits until start() has returned.
        final HttpConnection http = mHttpConnection;
        mHttpConnection = (request, callback) -> http.execute(request, response -> {
            synchronized (this) {
            }
            callback.onResponse(response);
        });
    }

    @Override
    public synchronized SignalRFuture<Void> start(ConnectionBase connection, ConnectionType connectionType,
                                                  DataResultCallback callback) {
        return super.start(connection, connectionType, callback);
    }
}

// Stand-in for the SignalR 2 Android client, which no registry serves: signalr4j's
// server-sent-events transport, under the old name.
package microsoft.aspnet.signalr.client.transport;

import com.github.signalr4j.client.Logger;

public class ServerSentEventsTransport extends com.github.signalr4j.client.transport.ServerSentEventsTransport
        implements ClientTransport {

    public ServerSentEventsTransport(Logger logger) {
        super(logger);
    }
}

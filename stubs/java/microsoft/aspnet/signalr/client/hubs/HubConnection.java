// Stand-in for the SignalR 2 Android client, which no registry serves: hands on to a
// signalr4j HubConnection, so the real SignalR 2 protocol runs, and maps its states.
package microsoft.aspnet.signalr.client.hubs;

import com.github.signalr4j.client.Logger;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {

    private final com.github.signalr4j.client.hubs.HubConnection mConnection;

    public HubConnection(String url) {
        mConnection = new com.github.signalr4j.client.hubs.HubConnection(url);
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(mConnection.createHubProxy(hubName));
    }

    public void connected(Runnable handler) {
        mConnection.connected(handler);
    }

    public void stateChanged(final StateChangedCallback handler) {
        mConnection.stateChanged(new com.github.signalr4j.client.StateChangedCallback() {
            @Override
            public void stateChanged(com.github.signalr4j.client.ConnectionState oldState,
                                     com.github.signalr4j.client.ConnectionState newState) {
                handler.stateChanged(toState(oldState), toState(newState));
            }
        });
    }

    public void closed(Runnable handler) {
        mConnection.closed(handler);
    }

    public void reconnecting(Runnable handler) {
        mConnection.reconnecting(handler);
    }

    public void connectionSlow(Runnable handler) {
        mConnection.connectionSlow(handler);
    }

    public Logger getLogger() {
        return mConnection.getLogger();
    }

    /**
     * Only signalr4j transports fit here, since this stub's ClientTransport extends signalr4j's;
     * the real client also offers start() with no transport, which this stub lacks.
     */
    public SignalRFuture<Void> start(ClientTransport transport) {
        return new SignalRFuture<>(mConnection.start(transport));
    }

    public void stop() {
        mConnection.stop();
    }

    public String getConnectionId() {
        return mConnection.getConnectionId();
    }

    public String getConnectionToken() {
        return mConnection.getConnectionToken();
    }

    private static ConnectionState toState(com.github.signalr4j.client.ConnectionState state) {
        return ConnectionState.valueOf(state.name());
    }
}

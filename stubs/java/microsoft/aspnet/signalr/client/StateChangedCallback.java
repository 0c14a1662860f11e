// Stand-in for the SignalR 2 Android client, which no registry serves: called with the state
// before and after each connection state change.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}

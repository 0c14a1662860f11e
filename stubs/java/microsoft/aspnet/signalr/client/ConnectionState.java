// Stand-in for the SignalR 2 Android client, which no registry serves: the connection states,
// mirroring com.github.signalr4j.client.ConnectionState (same names, mapped one to one).
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}

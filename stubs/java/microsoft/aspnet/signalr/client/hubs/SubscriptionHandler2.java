// Stand-in for the SignalR 2 Android client, which no registry serves: a handler for a hub
// method pushed by the server with two arguments.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler2<E1, E2> {
    void run(E1 p1, E2 p2);
}

// Stand-in for the SignalR 2 Android client, which no registry serves: a handler for a hub
// method pushed by the server with one argument.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}

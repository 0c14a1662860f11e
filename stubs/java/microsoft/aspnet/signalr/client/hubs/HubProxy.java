// Stand-in for the SignalR 2 Android client, which no registry serves: hands invocations and
// handler subscriptions on to the signalr4j HubProxy it wraps.
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {

    private final com.github.signalr4j.client.hubs.HubProxy mProxy;

    HubProxy(com.github.signalr4j.client.hubs.HubProxy proxy) {
        mProxy = proxy;
    }

    /**
     * Unlike the real HubProxy, this stub has no invoke that takes a result class, so a hub
     * method's return value cannot be read through it.
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return new SignalRFuture<>(mProxy.invoke(method, args));
    }

    public <E1> void on(String eventName, final SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
        mProxy.on(eventName, new com.github.signalr4j.client.hubs.SubscriptionHandler1<E1>() {
            @Override
            public void run(E1 p1) {
                handler.run(p1);
            }
        }, parameter1);
    }

    public <E1, E2> void on(String eventName, final SubscriptionHandler2<E1, E2> handler,
                            Class<E1> parameter1, Class<E2> parameter2) {
        mProxy.on(eventName, new com.github.signalr4j.client.hubs.SubscriptionHandler2<E1, E2>() {
            @Override
            public void run(E1 p1, E2 p2) {
                handler.run(p1, p2);
            }
        }, parameter1, parameter2);
    }

    public <E1, E2, E3> void on(String eventName, final SubscriptionHandler3<E1, E2, E3> handler,
                                Class<E1> parameter1, Class<E2> parameter2, Class<E3> parameter3) {
        mProxy.on(eventName, new com.github.signalr4j.client.hubs.SubscriptionHandler3<E1, E2, E3>() {
            @Override
            public void run(E1 p1, E2 p2, E3 p3) {
                handler.run(p1, p2, p3);
            }
        }, parameter1, parameter2, parameter3);
    }
}

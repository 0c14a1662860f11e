// Stand-in for the SignalR 2 Android client, which no registry serves: a client transport is
// a signalr4j ClientTransport, so HubConnection can hand it on to signalr4j as is.
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport extends com.github.signalr4j.client.transport.ClientTransport {
}

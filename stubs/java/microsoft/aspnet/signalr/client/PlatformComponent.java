// Stand-in for the SignalR 2 Android client, which no registry serves: a platform component is
// exactly a signalr4j PlatformComponent, so it can be handed on to signalr4j's Platform as is.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent extends com.github.signalr4j.client.PlatformComponent {
}

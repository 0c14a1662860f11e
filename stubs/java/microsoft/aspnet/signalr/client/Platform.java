// Stand-in for the SignalR 2 Android client, which no registry serves: hands the platform
// component on to signalr4j's Platform.
package microsoft.aspnet.signalr.client;

public class Platform {

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        com.github.signalr4j.client.Platform.loadPlatformComponent(platformComponent);
    }
}

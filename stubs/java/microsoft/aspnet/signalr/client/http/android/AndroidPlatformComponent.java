// Stand-in for the SignalR 2 Android client, which no registry serves: a plain platform
// component that gives signalr4j's JavaHttpConnection (HttpURLConnection works on Android).
package microsoft.aspnet.signalr.client.http.android;

import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.http.HttpConnection;
import com.github.signalr4j.client.http.java.JavaHttpConnection;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {

    @Override
    public HttpConnection createHttpConnection(Logger logger) {
        return new JavaHttpConnection(logger);
    }

    @Override
    public String getOSName() {
        return "android";
    }

    @Override
    public boolean useProxy() {
        return false;
    }

    @Override
    public String getProxyHost() {
        return null;
    }

    @Override
    public int getProxyPort() {
        return 0;
    }
}

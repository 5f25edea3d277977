package com.dradetor.stub;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;

/**
 * Part of the stand-in server: the setting of a Robolectric run that points the app's https hosts
 * at this machine. The hosts are the system property stub.hosts (comma separated, set by surefire
 * in pom.xml); a request to one of them opens the same path over http on 127.0.0.1 at the port of
 * stub.server.port, which GameServer publishes. The app's URLs stay as they are.
 */
public class StubHosts {

    public static void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!Arrays.asList(System.getProperty("stub.hosts", "").split(",")).contains(url.getHost())) {
                        throw new IOException("Host " + url.getHost() + " is not reachable in this run");
                    }
                    return new URL("http", "127.0.0.1", Integer.getInteger("stub.server.port"), url.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // The factory can be set once per JVM; it reads the port anew on each connection.
        }
    }
}

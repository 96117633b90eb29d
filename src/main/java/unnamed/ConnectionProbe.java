/*
 * Runs one HTTP GET on its own thread to test whether a connection can be made. It leaves 2 in
 * result when a response code arrives and 3 when any step throws, and disconnect closes the
 * connection from another thread.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ConnectionProbe extends Thread
{

    /**
     * Stays 0 until run finishes, then holds 2 or 3.
     */
    int result;
    private HttpConnection connection;

    ConnectionProbe()
    {
    }

    final void disconnect()
    {
        if(connection != null)
            try
            {
                connection.close();
            }
            catch(Exception e) { }
    }

    public final void run()
    {
        try
        {
            // With hostMode 0 the request goes to a fixed numeric address and names the real host
            // in X-Online-Host; any other value connects to the host directly and sets Host.
            connection = (HttpConnection)Connector.open((new StringBuffer("http://")).append(HttpClient.hostMode != 0 ? "wap.baidu.com" : "10.0.0.172").append("/index.wml").toString());
            connection.setRequestMethod("GET");
            if(HttpClient.hostMode == 0)
                connection.setRequestProperty("X-Online-Host", "wap.baidu.com");
            else
                connection.setRequestProperty("Host", "wap.baidu.com");
            // Only reaching a response code matters; its value is not checked, so a 404 still
            // gives result 2.
            connection.getResponseCode();
            result = 2;
			return;
        }
        catch(Exception e)
        {
            result = 3;
            return;
        }
    }
}

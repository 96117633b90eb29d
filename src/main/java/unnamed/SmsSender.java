/*
 * Sends one text message on its own thread, using the address both to open the message connection
 * and as the recipient. Any failure is dropped silently; the connection is closed in finally and
 * System.gc runs afterwards either way.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
    private final String address;
    private final String text;

    SmsSender(String address, String text) {
        this.address = address;
        this.text = text;
    }

    public final void run() {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(this.address);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(this.text);
            msg.setAddress(this.address);
            conn.send(msg);
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
        System.gc();
    }
}

// Stand-in for a phone's SMS service: the "sms" connection that MicroEmulator's Connector.open
// finds for sms:// addresses. It sends nothing; it records each message (address and text) in
// SENT and, when the system property sms.log names a file, appends it there as a line.
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    /** Each sent message as {address, text}. */
    public static final Vector SENT = new Vector();

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String address, text;

            public void setAddress(String address) { this.address = address; }

            public String getAddress() { return address; }

            public void setPayloadText(String text) { this.text = text; }

            public String getPayloadText() { return text; }
        };
    }

    public void send(Message message) throws IOException {
        String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : null;
        SENT.addElement(new String[]{message.getAddress(), text});
        String log = System.getProperty("sms.log");
        if (log != null) {
            FileWriter out = new FileWriter(log, true);
            out.write(message.getAddress() + "\t" + text + "\n");
            out.close();
        }
    }

    public void close() {
    }
}

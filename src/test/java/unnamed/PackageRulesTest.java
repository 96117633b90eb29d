/*
 * Feeds packages built by PortalServer.pack to PackageReader and checks how entries are found by
 * name and status, how a bad header is rejected and how a short body is cut. read runs the reader
 * on the calling thread over an in-memory stream, so its state and indexes can be checked as soon
 * as it returns.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import portal.PortalServer;

/** The package rules the log-in and the stat request rest on. */
public class PackageRulesTest {
    private static PackageReader read(byte[] data) {
        PackageReader reader = new PackageReader(new ByteArrayInputStream(data));
        reader.run();
        return reader;
    }

    @Test
    public void entriesAreFoundByNameAndStatus() {
        // startPage is static, so it is cleared first; the last assertion then proves that the 600
        // entry named home set it.
        Application.a.startPage = null;
        PackageReader r = read(PortalServer.pack(new int[]{100, 200, 600, 401}, new String[]{"info", "login", "home", "x"},
                new byte[][]{"i".getBytes(), "<c/>".getBytes(), "deck".getBytes(), "no".getBytes()}));
        assertEquals(1, r.state);
        assertEquals(1, r.indexOf("login"));
        // Success is the 200 entry and error the 401 entry; the 100 entry is the only
        // informational one.
        assertEquals(1, r.findSuccessIndex());
        assertEquals(3, r.findErrorIndex());
        assertArrayEquals(new int[]{0}, r.getInformationalIndexes());
        assertTrue(r.hasErrorStatus);
        assertEquals("home", r.getName(2));
        assertArrayEquals("deck".getBytes(), Application.a.startPage);
    }

    @Test
    public void badMagicFailsAndAShortBodyIsTrimmed() {
        byte[] good = PortalServer.pack(new int[]{200}, new String[]{"stat"}, new byte[][]{"abcdef".getBytes()});
        byte[] bad = good.clone();
        bad[0] = 'X';
        assertEquals(-1, read(bad).state);
        // Dropping two bytes still gives state 1, with the content cut to abcd.
        PackageReader r = read(Arrays.copyOf(good, good.length - 2));
        assertEquals(1, r.state);
        assertArrayEquals("abcd".getBytes(), r.getContent(0));
        assertFalse(r.hasErrorStatus);
    }
}

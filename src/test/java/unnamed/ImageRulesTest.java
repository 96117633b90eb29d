package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** The GIF rules that the images in pages rest on, where MIDP 2 decodes them. */
public class ImageRulesTest {
    @Test(timeout = 10000)
    public void aCutShortGifFailsWithAStatus() throws Exception {
        byte[] gif = Files.readAllBytes(Paths.get("stubs/site/still.gif"));
        assertEquals(0, new GifDecoder().decode(gif));
        // cut inside the colour table, right after the code size, and inside the image data
        for (int length : new int[]{20, 35, 100}) {
            assertEquals("length " + length, 1, new GifDecoder().decode(Arrays.copyOf(gif, length)));
        }
    }
}

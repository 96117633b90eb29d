package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents an image and provides methods for both painting the image on
 * screen and changing animation frames if it doesn't represent a still.
 */
public final class AnimatedImage {

    /** Animation frames. */
    private int[][] frames;

    /** Animation frame delays in milliseconds. */
    private int[] frameDelays;

    /** Current applied frame. */
    private int frameIndex;

    /** Start time in milliseconds of the current frame. */
    private long frameStartTime;

    /** Handler to the image object (may be a frame). */
    private Image image;

    /** Image width. */
    private int width;

    /** Image height. */
    private int height;

    /** Paint mode. One of {10, 20, 30}. */
    private int mode;

    /**
     * Constructor.
     * Creates an animated image out of a given image.
     * @param image the image to set as source
     */
    public AnimatedImage(Image image) {
        // The source image is drawn as is (mode 10). A null image throws here.
        this.image = image;
        this.mode = 10;
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * Constructor.
     * Creates an animated image from a given file in the application's resources directory.
     * @param resourceName the string identifying the resource
     * @throws IOException if the resource couldn't be loaded
     */
    public AnimatedImage(String resourceName) throws IOException {
        // A missing resource gives a null stream, and the read below then throws.
        InputStream in = this.getClass().getResourceAsStream(resourceName);
        byte[] buf = new byte[1024], temp = new byte[1024];
        int i = 0, read = 0;
        while ((read = in.read(temp)) > -1) {
            // Each read brings at most 1024 bytes, so one 1024-byte growth always suffices. With i
            // = 1500 and read = 1024, the buffer grows from 2048 to 3072.
            if (i + read >= buf.length) {
                byte[] newBuf = new byte[buf.length + 1024];
                System.arraycopy(buf, 0, newBuf, 0, buf.length);
                buf = newBuf;
            }
            System.arraycopy(temp, 0, buf, i, read);
            i += read;
        }
        in.close();
        // Trimmed to exactly i bytes. An empty resource gives an empty array, which decode rejects
        // with an index exception.
        byte[] newBuf = new byte[i];
        System.arraycopy(buf, 0, newBuf, 0, i);
        decode(newBuf);
    }

    /**
     * Constructor.
     * Creates an animated image out of a given byte array stream (which may contain an image).
     * @param data the array of bytes representing the image
     */
    public AnimatedImage(byte[] data) {
        decode(data);
    }

    /**
     * Processes a given byte array stream (which may contain an image pattern).
     * @param data the array of bytes representing the image
     */
    private void decode(byte[] data) {
        try {
            // A null array throws here, and a short array may throw when the signature checks
            // index past its end. Every failure is rethrown unchecked to the caller.
            if (data == null) {
                throw new Exception();
            }
            byte type = 0;
            // Bytes 0-2 matching the GIF signature give type 1, and bytes 0-7 matching the PNG
            // signature give type 2. Anything else stays 0.
            if ((((data[0] == 71) && (data[1] == 73))
                    && (data[2] == 70))) {
                type = 1;
            } else if ((((((((((data[0] & 255) == 137) && ((data[1] & 255) == 80))
                    && ((data[2] & 255) == 78))
                    && ((data[3] & 255) == 71))
                    && ((data[4] & 255) == 13))
                    && ((data[5] & 255) == 10))
                    && ((data[6] & 255) == 26))
                    && ((data[7] & 255) == 10))) {
                type = 2;
            }
            // Without MIDP 2, or for unknown formats, the platform decoder is used, and PNG always
            // uses it. Only GIF on MIDP 2 goes through GifDecoder into ARGB frames.
            if ((!(Application.a.isMidp2)) || (type <= 0)) {
                image = Image.createImage(data, 0, data.length);
                this.mode = 10;
                width = image.getWidth();
                height = image.getHeight();
                return;
            }
            if (type == 2) {
                image = Image.createImage(data, 0, data.length);
                this.mode = 10;
                width = image.getWidth();
                height = image.getHeight();
                return;
            }
            GifDecoder decoder = new GifDecoder();
            int state = decoder.decode(data);
            if (state != 0) {
                throw new Exception();
            }
            int frameCount = decoder.frameCount;
            if (frameCount <= 0) {
                throw new Exception();
            }
            width = decoder.width;
            height = decoder.height;
            // A single frame is painted as an ARGB still (mode 20); several frames are painted as
            // an animation (mode 30).
            if (frameCount == 1) {
                this.mode = 20;
            } else {
                this.mode = 30;
            }
            frames = decoder.frames;
            frameDelays = decoder.frameDelays;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Paints the image on the given graphics context at the specified coordinates.
     * @param graphics the graphics context to paint on
     * @param posX the x coordinate of the image's upper left corner
     * @param posY the y coordinate of the image's upper left corner
     * @return true if the image was drawn immediately, false otherwise
     */
    public final boolean draw(Graphics graphics, int posX, int posY) {
        long now;
        switch (mode) {
            case 10: // non RGB image (is rendered immediately)
                graphics.drawImage(image, posX, posY, Graphics.TOP
                        | Graphics.LEFT);
                return true;
            case 20: // a still in ARGB format
                try {
                    graphics.drawRGB(frames[0], 0, width, posX, posY, width,
                            height, true);
                } catch (Exception e) { }
                return true;
            case 30: // ARGB animation
                now = System.currentTimeMillis();
                // frameStartTime 0 marks the first draw, which starts at frame 0. After that, at
                // most one frame is advanced per draw, however long the delay has been exceeded,
                // wrapping back to frame 0.
                if (frameStartTime == 0) {
                    frameIndex = 0;
                    frameStartTime = now;
                } else if (now - frameStartTime >= frameDelays[frameIndex]) {
                        frameStartTime = now;
                        frameIndex = (frameIndex + 1) % frames.length;
                }
                try {
                    graphics.drawRGB(frames[frameIndex], 0, width, posX, posY,
                            width, height, true);
                } catch (Exception e) { }
                break;
            default:
                return true;
        }
        // Only mode 30 returns false, so callers know to draw again.
        return false; // indicates that the frame has not been drawn immediately
    }

    /**
     * Returns the witdh of this image.
     * @return the horizontal dimension
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Returns the height of this image.
     * @return the vertical dimension
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Rethrows the given throwable as it is, without declaring it.
     * @param thrown the throwable to rethrow
     * @return never returns
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(
            Throwable thrown) throws T {
        // Erasure lets this cast pass at runtime, so a checked throwable escapes without a throws
        // clause. The return type lets callers write throw.
        throw (T) thrown;
    }
}

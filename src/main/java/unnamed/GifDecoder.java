/*
 * Decodes a GIF byte array into frames of packed 0xAARRGGBB pixels the size of the logical screen,
 * with a delay in milliseconds for each. decode reads the header, the screen size and any global
 * color table, then readContents walks the blocks. Graphic control extensions set disposal, delay
 * and transparency for the next image, and other extensions are skipped. Each image descriptor is
 * LZW-decoded into color indices and painted onto a canvas prepared from the previous frame's
 * disposal. All reads go through readByte and readBlock on one cursor, format errors set status,
 * and per-image state is cleared after each frame is stored.
 */
package unnamed;

final class GifDecoder {

    private static final int MAX_STACK_SIZE = 4096;

    /**
     * 0 while decoding goes well, 1 for a format error, 2 for null input; the block loops stop as
     * soon as it leaves 0.
     */
    private int status;

    /**
     * Logical screen size, which is also the size of every composited frame.
     */
    int width;
    int height;

    private boolean hasGlobalColorTable;
    private int globalColorTableSize;
    private int[] globalColorTable;
    private int[] localColorTable;
    private int[] activeColorTable;
    private int bgIndex;
    private int bgColor;
    /**
     * Background color in force when the previous frame was drawn, used to clear that frame's area
     * under disposal 2.
     */
    private int lastBgColor;

    private boolean hasLocalColorTable;
    private boolean interlace;
    private int localColorTableSize;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;

    /**
     * Placement of the previous frame, needed to clear its rectangle under disposal 2.
     */
    private int lastFrameX;
    private int lastFrameY;
    private int lastFrameWidth;
    private int lastFrameHeight;

    private int[] currentImage;
    private int[] prevImage;

    /**
     * Holds one data sub-block of up to 255 bytes, as filled by readBlock.
     */
    private byte block[];
    private int blockSize;

    private int disposalMethod;
    private int lastDisposal;
    private boolean hasTransparency;
    private int delay;
    private int transparentIndex;

    /**
     * LZW string table: code k stands for the string of code prefix[k] followed by the byte
     * suffix[k], and pixelStack collects a string's bytes in reverse order.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    /**
     * Color indices of the current image, row by row in decode order.
     */
    private byte[] pixels;

    int frameCount;
    /**
     * Composited canvases in the order their images appear.
     */
    int[][] frames;
    /**
     * Delay of each frame in milliseconds, at the same index as frames.
     */
    int[] frameDelays;

    private byte[] rawData;
    private int readPos;
    private int dataSize;

    /**
     * Meant to run once per instance, since readPos, frames and frameCount start from their field
     * defaults and are not reset here. Returns the final status.
     */
    final int decode(byte[] data) {
        if (data != null) {
            block = new byte[256];
            rawData = data;
            dataSize = data.length;
            String header = "";
            // Reads the six signature and version bytes, of which only the "GIF" prefix is
            // checked.
            for (int i = 0; i < 6; i++) {
                header += (char) readByte();
            }
            if (!header.startsWith("GIF")) {
                status = 1;
            } else {
                width = readShort();
                height = readShort();
                int packed = readByte();
                hasGlobalColorTable = (packed & 0x80) != 0;
                // The low three bits n give a table of 2 to the power n+1 entries: 7 gives 256 and
                // 0 gives 2.
                globalColorTableSize = 2 << (packed & 7);
                bgIndex = readByte();
                // The pixel aspect ratio byte is read and ignored.
                readByte();
                if (hasGlobalColorTable && status == 0) {
                    globalColorTable = readColorTable(globalColorTableSize);
                    if (globalColorTable != null) {
                        bgColor = globalColorTable[bgIndex];
                    }
                }
            }
            if (status == 0) {
                readContents();
                if (frameCount < 0) {
                    status = 1;
                }
            }
        } else {
            status = 2;
        }
        return status;
    }

    /**
     * Returns the next byte as 0 to 255, or -1 once the data is used up.
     */
    private int readByte() {
        if (readPos < dataSize) {
            return rawData[readPos++] & 0xFF;
        }
        return -1;
    }

    /**
     * A sub-block is a length byte followed by that many bytes, and a zero length ends a chain of
     * them. The copy happens only when the whole block, plus at least one byte after it, lies
     * inside the data.
     */
    private int readBlock() {
        blockSize = readByte();
        if (blockSize >= 0 && blockSize + readPos < dataSize) {
            System.arraycopy(rawData, readPos, block, 0, blockSize);
            readPos = readPos + blockSize;
            return blockSize;
        }
        // The data ends inside the block: nothing more is read, so the block loops end.
        readPos = dataSize;
        return (dataSize - readPos - 1);
    }

    /**
     * Reads totalEntries RGB triples into a 256-slot table so any 8-bit index stays in range, and
     * unused slots stay 0. When the data is too short, status becomes 1 and null is returned.
     */
    private int[] readColorTable(int totalEntries) {
        int totalBytes = (3 * totalEntries);
        if (readPos + totalBytes < dataSize) {
            byte[] piece = new byte[totalBytes];
            System.arraycopy(rawData, readPos, piece, 0, totalBytes);
            readPos += totalBytes;
            int[] retTable = new int[256];
            int entryCount = 0;
            int nbytes = 0;
            while (entryCount < totalEntries) {
                int red = piece[nbytes++] & 0xFF;
                int green = piece[nbytes++] & 0xFF;
                int blue = piece[nbytes++] & 0xFF;
                // Each entry is opaque: red 255, green 0 and blue 128 give 0xFFFF0080.
                retTable[entryCount++] = (255 << 24 | red << 16 | green << 8 | blue);
            }
            return retTable;
        }
        status = 1;
        return null;
    }

    /**
     * Dispatches on each block's introducer byte until the trailer (59), an unknown byte or a
     * change of status; a 0 byte between blocks is passed over.
     */
    private void readContents() {
        boolean done = false;
        while (!done && status == 0) {
            switch (readByte()) {
                case 0:
                    break;

                case 33:
                    switch (readByte()) {
                        case 249: {
                            // Skips the block size byte.
                            readByte();
                            int packed = readByte();
                            // The disposal method sits in bits 2 to 4, and 0 (unspecified) is
                            // treated like 1, which keeps the frame in place.
                            disposalMethod = (packed & 0x1c) >> 2;
                            if (disposalMethod == 0) {
                                disposalMethod = 1;
                            }
                            hasTransparency = (packed & 0x1) != 0;
                            // GIF delays count hundredths of a second, so 5 becomes 50 ms.
                            delay = readShort() * 10;
                            transparentIndex = readByte();
                            // Skips the block terminator.
                            readByte();
                            break;
                        }

                        case 255: {
                            // The first sub-block holds the 11-byte application identifier, which
                            // is compared below.
                            readBlock();
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app += (char) block[i];
                            }
                            // The looping extension is skipped just like any other, and its loop
                            // count is not kept.
                            if (app.equals("NETSCAPE2.0")) {
                                skipNetscapeBlocks();
                            } else {
                                skipBlocks();
                            }
                            break;
                        }

                        default:
                            skipBlocks();
                            break;
                    }
                    break;

                case 44: {
                    // Position and size of this image within the logical screen.
                    frameX = readShort();
                    frameY = readShort();
                    frameWidth = readShort();
                    frameHeight = readShort();
                    int packed = readByte();
                    hasLocalColorTable = (packed & 0x80) != 0;
                    interlace = (packed & 0x40) != 0;
                    localColorTableSize = 2 << (packed & 7);
                    if (hasLocalColorTable) {
                        localColorTable = readColorTable(localColorTableSize);
                        activeColorTable = localColorTable;
                    } else {
                        activeColorTable = globalColorTable;
                        // With no local table, a background index equal to the transparent index
                        // makes the background transparent (0).
                        if (bgIndex == transparentIndex) {
                            bgColor = 0;
                        }
                    }
                    int save = 0;
                    // The transparent entry is set to 0 for this image so its pixels are left
                    // unpainted by the c != 0 test below; its color is put back once the frame is
                    // stored.
                    if (hasTransparency && activeColorTable != null) {
                        save = activeColorTable[transparentIndex];
                        activeColorTable[transparentIndex] = 0;
                    }
                    if (activeColorTable == null) {
                        status = 1;
                    }
                    if (status == 0) {
                        int npix = frameWidth * frameHeight;
                        // The work buffers are reused across images and replaced only when an
                        // image needs more pixels.
                        if (pixels == null || pixels.length < npix) {
                            pixels = new byte[npix];
                        }
                        if (prefix == null) {
                            prefix = new short[MAX_STACK_SIZE];
                        }
                        if (suffix == null) {
                            suffix = new byte[MAX_STACK_SIZE];
                        }
                        if (pixelStack == null) {
                            pixelStack = new byte[MAX_STACK_SIZE + 1];
                        }
                        // LZW-decode the image data into color indices
                        int data_size = readByte();
                        int clear = 1 << data_size;
                        int end_of_information = clear + 1;
                        int available = clear + 2;
                        int old_code = -1;
                        int code_size = data_size + 1;
                        int code_mask = (1 << code_size) - 1;
                        // Root codes stand for their own single byte.
                        for (int code = 0; code < clear; code++) {
                            prefix[code] = 0;
                            suffix[code] = (byte) code;
                        }
                        int bi = 0;
                        int pi = 0;
                        int top = 0;
                        int first = 0;
                        int count = 0;
                        int bits = 0;
                        int datum = 0;
                        int i = 0;
                        // Each turn emits one pixel, and when the stack is empty, codes are read
                        // until it holds a decoded string again.
                        while (i < npix) {
                            if (top == 0) {
                                // Codes are packed least significant bit first, so each new byte
                                // is added above the bits already held in datum.
                                if (bits < code_size) {
                                    if (count == 0) {
                                        count = readBlock();
                                        if (count <= 0) {
                                            break;
                                        }
                                        bi = 0;
                                    }
                                    datum += (block[bi] & 0xFF) << bits;
                                    bits += 8;
                                    bi++;
                                    count--;
                                    continue;
                                }
                                int code = datum & code_mask;
                                datum >>= code_size;
                                bits -= code_size;
                                // A code beyond the next free slot, or the end code, stops
                                // decoding, and the remaining pixels are filled with 0 below.
                                if (code > available || code == end_of_information) {
                                    break;
                                }
                                // A clear code resets the width, the mask and the table to their
                                // starting state.
                                if (code == clear) {
                                    code_size = data_size + 1;
                                    code_mask = (1 << code_size) - 1;
                                    available = clear + 2;
                                    old_code = -1;
                                    continue;
                                }
                                // The first code after a clear is a root; it is output as is and
                                // adds no table entry.
                                if (old_code == -1) {
                                    pixelStack[top++] = suffix[code];
                                    old_code = code;
                                    first = code;
                                    continue;
                                }
                                int in_code = code;
                                // A code equal to the next free slot is not yet defined: its
                                // string is the previous string followed by that string's own
                                // first byte.
                                if (code == available) {
                                    pixelStack[top++] = (byte) first;
                                    code = old_code;
                                }
                                // Walks the chain from the code back to its root, pushing bytes
                                // last to first.
                                while (code > clear) {
                                    pixelStack[top++] = suffix[code];
                                    code = prefix[code];
                                }
                                first = suffix[code] & 0xFF;
                                // Once the table holds 4096 entries, decoding stops.
                                if (available >= MAX_STACK_SIZE) {
                                    break;
                                }
                                pixelStack[top++] = (byte) first;
                                prefix[available] = (short) old_code;
                                suffix[available] = (byte) first;
                                available++;
                                // The width grows when the next free code needs one more bit. At 9
                                // bits the mask is 511, and available reaching 512 makes the mask
                                // 1023 and the width 10. The width never passes 12.
                                if ((available & code_mask) == 0 && available < MAX_STACK_SIZE) {
                                    code_size++;
                                    code_mask += available;
                                }
                                // The previous code is the one read, not the one substituted in
                                // the undefined-code case.
                                old_code = in_code;
                            }
                            // Pops one byte of the current string as the next pixel.
                            top--;
                            pixels[pi++] = pixelStack[top];
                            i++;
                        }
                        // When the data ends early, the rest of the image gets index 0.
                        for (i = pi; i < npix; i++) {
                            pixels[i] = 0;
                        }
                        // Skips any sub-blocks left and the terminator of the image data.
                        skipBlocks();
                        if (status == 0) {
                            frameCount++;
                            // A new full-size canvas, all 0 (transparent) until the disposal step
                            // fills it.
                            int[] pic = new int[width * height];
                            // apply the disposal of the previous frame
                            if (lastDisposal > 0) {
                                if (lastDisposal == 3) {
                                    // Disposal 3 restores the canvas from before the previous
                                    // frame. For the fourth frame n is 2 and frames[1], the second
                                    // frame, is used; for earlier frames the canvas starts empty.
                                    int n = frameCount - 2;
                                    if (n > 0) {
                                        prevImage = frames[n - 1];
                                    } else {
                                        prevImage = null;
                                    }
                                }
                                if (prevImage != null) {
                                    System.arraycopy(prevImage, 0, pic, 0, prevImage.length);
                                    // Disposal 2 clears the previous frame's rectangle to the
                                    // background color saved with it, or to 0 when this frame has
                                    // transparency.
                                    if (lastDisposal == 2) {
                                        int c = 0;
                                        if (!hasTransparency) {
                                            c = lastBgColor;
                                        }
                                        for (int row = 0; row < lastFrameHeight; row++) {
                                            int start = (lastFrameY + row) * width + lastFrameX;
                                            int end = start + lastFrameWidth;
                                            for (int k = start; k < end; k++) {
                                                pic[k] = c;
                                            }
                                        }
                                    }
                                }
                            }
                            // Interlaced rows arrive in four passes: every 8th row from 0, every
                            // 8th from 4, every 4th from 2, then every 2nd from 1. With
                            // frameHeight 10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
                            int pass = 1;
                            int inc = 8;
                            int iline = 0;
                            for (i = 0; i < frameHeight; i++) {
                                int line = i;
                                if (interlace) {
                                    if (iline >= frameHeight) {
                                        switch (++pass) {
                                            case 2:
                                                iline = 4;
                                                break;

                                            case 3:
                                                iline = 2;
                                                inc = 4;
                                                break;

                                            case 4:
                                                iline = 1;
                                                inc = 2;
                                                break;
                                        }
                                    }
                                    line = iline;
                                    iline += inc;
                                }
                                line += frameY;
                                // Rows that fall below the canvas are skipped.
                                if (line < height) {
                                    int k = line * width;
                                    int dx = k + frameX;
                                    int dlim = dx + frameWidth;
                                    // Clips the row at the right edge of the canvas.
                                    if (k + width < dlim) {
                                        dlim = k + width;
                                    }
                                    // The source row is i because pixels hold rows in decode
                                    // order, while line is where that row lands.
                                    int sx = i * frameWidth;
                                    for (; dx < dlim; dx++) {
                                        int index = pixels[sx++] & 0xFF;
                                        int c = activeColorTable[index];
                                        // A color of 0 leaves the canvas below showing through.
                                        if (c != 0) {
                                            pic[dx] = c;
                                        }
                                    }
                                }
                            }
                            currentImage = pic;
                            // Both lists grow by one per stored frame, so frames[i] and
                            // frameDelays[i] stay paired.
                            if (frames == null) {
                                frames = new int[1][];
                            } else {
                                int[][] newArr = new int[frames.length + 1][];
                                System.arraycopy(frames, 0, newArr, 0, frames.length);
                                frames = newArr;
                            }
                            frames[frames.length - 1] = currentImage;
                            if (frameDelays == null) {
                                frameDelays = new int[1];
                            } else {
                                int[] newArr = new int[frameDelays.length + 1];
                                System.arraycopy(frameDelays, 0, newArr, 0, frameDelays.length);
                                frameDelays = newArr;
                            }
                            frameDelays[frameDelays.length - 1] = delay;
                            if (hasTransparency) {
                                activeColorTable[transparentIndex] = save;
                            }
                            // The state kept here drives the next frame's disposal, and the
                            // control-extension values are cleared so an image without one uses
                            // the defaults.
                            lastDisposal = disposalMethod;
                            lastFrameX = frameX;
                            lastFrameY = frameY;
                            lastFrameWidth = frameWidth;
                            lastFrameHeight = frameHeight;
                            prevImage = currentImage;
                            lastBgColor = bgColor;
                            disposalMethod = 0;
                            hasTransparency = false;
                            delay = 0;
                            localColorTable = null;
                        }
                    }
                    break;
                }

                case 59:
                    done = true;
                    break;

                // An unknown introducer, or -1 at the end of the data, is a format error.
                default:
                    status = 1;
                    break;
            }
        }
    }

    /**
     * Reads sub-blocks until one of length 0; at the end of the data readByte gives -1, which also
     * ends the loop.
     */
    private void skipNetscapeBlocks() {
        do {
            readBlock();
        } while (blockSize > 0 && status == 0);
    }

    /**
     * Little-endian: bytes 0x10 then 0x01 give 0x0110, or 272.
     */
    private int readShort() {
        return readByte() | readByte() << 8;
    }

    private void skipBlocks() {
        do {
            readBlock();
        } while (blockSize > 0 && status == 0);
    }
}

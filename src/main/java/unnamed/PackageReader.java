/*
 * Reads a package of named byte entries from a stream on its own thread. run checks a five-byte
 * signature, reads a one-byte entry count, then a header record per entry (status, name, start and
 * end offsets), then each entry's bytes in header order, with size end minus start. state is 2
 * while running, -1 after a failure and 1 when the data pass completes; the lookup methods
 * classify entries by the hundreds digit of their status and return -1 or null before run has
 * filled the arrays.
 */
package unnamed;

import java.io.InputStream;

public final class PackageReader extends StoppableThread {
    private int entryCount;
    private int[] statusCodes;
    private String[] names;
    private byte[][] contents;
    public boolean hasErrorStatus;
    private InputStream input;
    public int state;

    public PackageReader(InputStream input) {
        this.input = input;
    }

    public final byte[] getContent(int index) {
        if (this.contents != null && index >= 0 && index <= this.contents.length - 1) {
            return this.contents[index];
        }
        return null;
    }

    public final String getName(int index) {
        if (this.names != null && index >= 0 && index <= this.names.length - 1) {
            return this.names[index];
        }
        return null;
    }

    /**
     * Returns the first entry whose status is 3xx or 4xx; integer division makes 300 through 499
     * match, while 299 or 500 do not.
     */
    public final int findErrorIndex() {
        if (this.statusCodes == null) {
            return -1;
        }
        for (int i = 0; i < this.statusCodes.length; ++i) {
            if (this.statusCodes[i] / 100 == 3 || this.statusCodes[i] / 100 == 4) {
                return i;
            }
        }
        return -1;
    }

    public final int findSuccessIndex() {
        if (this.statusCodes == null) {
            return -1;
        }
        for (int i = 0; i < this.statusCodes.length; ++i) {
            if (this.statusCodes[i] / 100 == 2) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOf(String name) {
        if (this.names == null || name == null) {
            return -1;
        }
        for (int i = 0; i < this.names.length; ++i) {
            if (name.equals(this.names[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts the 1xx entries first so the array is exact; for statuses {100, 200, 101} it returns
     * {0, 2}, and with none it returns null rather than an empty array.
     */
    public final int[] getInformationalIndexes() {
        if (this.statusCodes == null) {
            return null;
        }
        int count = 0;
        for (int j = 0; j < this.statusCodes.length; ++j) {
            if (this.statusCodes[j] / 100 == 1) {
                ++count;
            }
        }
        if (count == 0) {
            return null;
        }
        int[] indexes = new int[count];
        int k = 0;
        for (int idx = 0; idx < this.statusCodes.length; ++idx) {
            if (this.statusCodes[idx] / 100 == 1) {
                indexes[k] = idx;
                ++k;
            }
        }
        return indexes;
    }

    public final void run() {
        this.state = 2;
        if (this.isStopRequested()) {
            return;
        }
        try {
            // the stream must start with the magic bytes "datou"
            if (this.input.read() != 100 || this.input.read() != 97 || this.input.read() != 116 || this.input.read() != 111 || this.input.read() != 117) {
                this.state = -1;
                return;
            }
        } catch (Exception e) {
            this.state = -1;
            return;
        }
        try {
            // A single byte, so at most 255 entries; end of stream gives -1 and a read error
            // leaves 0, and both fail below.
            this.entryCount = this.input.read();
        } catch (Exception ignored) {
        }
        if (this.entryCount <= 0) {
            this.state = -1;
            return;
        }
        this.statusCodes = new int[this.entryCount];
        this.names = new String[this.entryCount];
        this.contents = new byte[this.entryCount][];
        final int[] sizes = new int[this.entryCount];
        for (int i = 0; i < this.entryCount; ++i) {
            // A stop during the header pass returns with state left at 2, unlike the data pass,
            // which sets -1.
            if (this.isStopRequested()) {
                return;
            }
            int filled = 0;
            int unused = 0;
            int start;
            int end;
            try {
                this.statusCodes[i] = StreamIO.readInt(this.input);
                this.names[i] = StreamIO.readString(this.input);
                start = StreamIO.readInt(this.input);
                end = StreamIO.readInt(this.input);
            } catch (Throwable e) {
                this.state = -1;
                return;
            }
            // The difference is taken in long so offsets far apart, such as start -2000000000 and
            // end 2000000000, are rejected instead of wrapping to a negative int. Example: start
            // 10 and end 2058 give size 2048.
            final long size = (long) end - (long) start;
            if (end <= start || size > Integer.MAX_VALUE) {
                this.state = -1;
                return;
            }
            sizes[i] = (int) size;
        }
        for (int i = 0; i < this.entryCount; ++i) {
            if (this.isStopRequested()) {
                this.state = -1;
                return;
            }
            int filled = 0;
            final int size = sizes[i];
            byte[] buf;
            try {
                // grow the buffer as data arrives instead of trusting the declared size up front
                buf = new byte[Math.min(size, 1024)];
                int read;
                while (filled < size && !this.isStopRequested()) {
                    if (filled == buf.length) {
                        // Doubles the buffer but never past size; a size of 3000 grows it 1024,
                        // 2048, 3000.
                        final byte[] grown = new byte[(int) Math.min((long) size, (long) buf.length * 2L)];
                        System.arraycopy(buf, 0, grown, 0, filled);
                        buf = grown;
                    }
                    if ((read = this.input.read(buf, filled, buf.length - filled)) < 0) {
                        break;
                    }
                    filled += read;
                    Application.a.bytesReceived += read;
                }
            } catch (Throwable e) {
                this.state = -1;
                return;
            }
            // A stream that ends early, or a stop request, leaves fewer bytes than size; the entry
            // keeps just those, possibly an empty array. After a stop the check at the next entry
            // sets -1, but if this was the last entry state still becomes 1.
            if (filled < buf.length) {
                final byte[] trimmed = new byte[filled];
                System.arraycopy(buf, 0, trimmed, 0, filled);
                buf = trimmed;
            }
            this.contents[i] = buf;
            // 300, 301, 400 and 401 set hasErrorStatus. 600 and 601 publish the bytes to
            // a.startPage, and a later such entry replaces an earlier one.
            switch (this.statusCodes[i]) {
                case 300:
                case 301:
                case 400:
                case 401: {
                    this.hasErrorStatus = true;
                    break;
                }
                case 600:
                case 601: {
                    Application.a.startPage = this.contents[i];
                    break;
                }
            }
        }
        this.state = 1;
    }
}

/*
 * Decompresses a complete GZIP byte array in memory into a new array sized from the trailer's
 * ISIZE field. gunzip resets the bit reader, checks the signature and method bytes, skips optional
 * header fields, then decodes DEFLATE blocks until one carries the final flag. readBits and
 * decodeSymbol share the static bitBuffer, bitCount and inputPos, so every read advances one
 * common cursor and calls to gunzip must not overlap. Huffman trees come from buildHuffmanTable,
 * fed either fixed lengths or lengths decoded by readCodeLengths, and malformed input raises a
 * checked Exception with no throws clause through sneakyThrow.
 */
package unnamed;

public final class GzipInflater {

    public static byte[] gunzip(byte[] gzipData) {
        
        // The cursor is static, so leftovers from an earlier call, including one that failed
        // midway, would otherwise shift every read.
        bitCount = 0;
        bitBuffer = 0;
        inputPos = 0;

        // Check GZIP signature (0x8B1F)
        if ((readBits(gzipData, 16) != 0x8B1F) || (readBits(gzipData, 8) != 8)) {
            throw GzipInflater.<RuntimeException>sneakyThrow(new Exception("Invalid GZIP format"));
        }

        // Parse GZIP header
        int flags = readBits(gzipData, 8);
        // All header reads so far are whole bytes, leaving bitCount at 0, so skipping by moving
        // inputPos keeps the reader aligned.
        inputPos += 6; // Skip: timestamp (4B) + XFL (1B) + OS (1B)

        // Optional header fields
        if ((flags & 0x04) != 0) { // FEXTRA
            // XLEN is a little-endian 16-bit count of extra bytes, which are skipped unread.
            int extraLen = readBits(gzipData, 16);
            inputPos += extraLen;
        }
        // The name is zero-terminated; the loop also consumes the terminating 0 byte.
        if ((flags & 0x08) != 0) { // FNAME
            while (gzipData[inputPos++] != 0);
        }
        if ((flags & 0x10) != 0) { // FCOMMENT
            while (gzipData[inputPos++] != 0);
        }
        if ((flags & 0x02) != 0) { // FHCRC
            inputPos += 2;
        }

        // Prepare to read ISIZE (uncompressed size)
        int deflateDataStart = inputPos;
        // The trailer is read out of order, then the cursor returns to deflateDataStart.
        inputPos = gzipData.length - 4; // ISIZE is stored in the last 4 bytes
        // Two 16-bit little-endian reads give ISIZE; a value of 2^31 or more comes out negative
        // and is rejected, and the 1032 bound is computed in long so it cannot overflow.
        int uncompressedSize = readBits(gzipData, 16) | (readBits(gzipData, 16) << 16);
        // Deflate cannot expand data by more than 1032:1
        if (uncompressedSize < 0 || uncompressedSize > (long) gzipData.length * 1032L) {
            throw invalidFormat();
        }
        // Every write below is checked against this length; if the blocks end early the unwritten
        // tail stays zero.
        byte[] output = new byte[uncompressedSize];
        inputPos = deflateDataStart;

        // Decompression loop
        int outputPos = 0;
        int currentBlockType, lastBlockFlag = 0;
        int[] litLenCodes = null, distCodes = null;

        do {
            // Each block header is 1 final-flag bit then 2 type bits; type 0 is stored, 2 dynamic,
            // and any other value takes the fixed branch.
            lastBlockFlag = readBits(gzipData, 1);
            currentBlockType = readBits(gzipData, 2);

            // Handle stored (uncompressed) blocks
            if (currentBlockType == 0) {
                // The current byte was already consumed from inputPos, so dropping its remaining
                // bits makes the next read start at the following byte boundary.
                bitCount = 0; // Skip to byte boundary
                int blockLen = readBits(gzipData, 16);
                // The one's-complement check word is read only to move past it.
                readBits(gzipData, 16); // Ignore complement
                // Both the input and the output must hold the whole stored block.
                if (blockLen > gzipData.length - inputPos || blockLen > output.length - outputPos) {
                    throw invalidFormat();
                }
                System.arraycopy(gzipData, inputPos, output, outputPos, blockLen);
                inputPos += blockLen;
                outputPos += blockLen;
                // continue goes to the loop condition, so a final stored block still ends
                // decoding.
                continue;
            }

            // Process fixed/dynamic Huffman blocks
            if (currentBlockType == 2) {
                // Dynamic Huffman trees
                int hlit = readBits(gzipData, 5) + 257; // Number of literal/length codes
                int hdist = readBits(gzipData, 5) + 1;  // Number of distance codes
                // hclen ranges from 4 to 19, so only a prefix of CODE_LENGTH_ORDER is read and the
                // remaining slots stay 0.
                int hclen = readBits(gzipData, 4) + 4;   // Number of code length codes

                byte[] lengthCodeLengths = new byte[19];
                for (int i = 0; i < hclen; i++) {
                    lengthCodeLengths[CODE_LENGTH_ORDER[i]] = (byte) readBits(gzipData, 3);
                }
                // Code-length symbols run 0 to 18: lengths 0 to 15 plus the three repeat codes.
                int[] lengthTable = buildHuffmanTable(lengthCodeLengths, 18);

                // Literal/length and distance lengths are decoded with the same code-length tree,
                // one after the other, each ending exactly at its count.
                byte[] litCodeLengths = readCodeLengths(gzipData, lengthTable, hlit);
                litLenCodes = buildHuffmanTable(litCodeLengths, hlit - 1);
                byte[] distCodeLengths = readCodeLengths(gzipData, lengthTable, hdist);
                distCodes = buildHuffmanTable(distCodeLengths, hdist - 1);
            } else {
                // Fixed Huffman trees
                byte[] fixedLitLengths = new byte[MAX_MLEN];
                // Fixed literal/length code lengths: 8 bits for 0 to 143, 9 for 144 to 255, 7 for
                // 256 to 279, 8 for 280 to 287.
                for (int i = 0; i < 144; i++) fixedLitLengths[i] = 8;
                for (int i = 144; i < 256; i++) fixedLitLengths[i] = 9;
                for (int i = 256; i < 280; i++) fixedLitLengths[i] = 7;
                for (int i = 280; i < MAX_MLEN; i++) fixedLitLengths[i] = 8;
                litLenCodes = buildHuffmanTable(fixedLitLengths, MAX_MLEN_INIT);

                byte[] fixedDistLengths = new byte[32];
                for (int i = 0; i < fixedDistLengths.length; i++) fixedDistLengths[i] = 5;
                // All 32 distance symbols get 5-bit codes; symbols 30 and 31 decode but are
                // rejected by the DISTANCE_BASE length check.
                distCodes = buildHuffmanTable(fixedDistLengths, 31);
            }

            // Decode symbols
            int code;
            while ((code = decodeSymbol(gzipData, litLenCodes)) != 256) { // 256 = end-of-block
                if (code > 256) { // Length/distance pair
                    // Example: symbol 266 gives index 9, base 13 with 1 extra bit, so length 13 or
                    // 14.
                    code -= 257;
                    // Indices 29 and 30, symbols 286 and 287, have no length meaning and are
                    // rejected.
                    if (code >= 29) {
                        throw invalidFormat();
                    }
                    int length = LENGTH_BASE[code];
                    int extra = LENGTH_EXTRA_BITS[code];
                    if (extra > 0) length += readBits(gzipData, extra);

                    int distCode = decodeSymbol(gzipData, distCodes);
                    if (distCode >= DISTANCE_BASE.length) {
                        throw invalidFormat();
                    }
                    // Example: distance symbol 4 has base 5 and 1 extra bit, so distance 5 or 6.
                    int distance = DISTANCE_BASE[distCode];
                    extra = DISTANCE_EXTRA_BITS[distCode];
                    if (extra > 0) distance += readBits(gzipData, extra);

                    // A match may not reach before the start of output nor run past its end.
                    if (distance > outputPos || length > output.length - outputPos) {
                        throw invalidFormat();
                    }
                    int copyPos = outputPos - distance;
                    // Handle overlapping copies
                    while (length > distance) {
                        System.arraycopy(output, copyPos, output, outputPos, distance);
                        outputPos += distance;
                        length -= distance;
                        distance <<= 1; // Exponential doubling
                    }
                    System.arraycopy(output, copyPos, output, outputPos, length);
                    outputPos += length;
                } else { // Literal byte
                    if (outputPos >= output.length) {
                        throw invalidFormat();
                    }
                    output[outputPos++] = (byte) code;
                }
            }
        } while (lastBlockFlag == 0);

        return output;
    }

    /*====================  HELPER METHODS  ====================*/

    private static int readBits(byte[] data, int numBits) {
        // Bits are taken least significant first; bitCount is the offset of the next unread bit
        // inside bitBuffer, and 0 means that byte is used up and a fresh one is loaded. Example:
        // with bitCount 3, a 7-bit read takes 5 bits from the old byte, loads one more byte for
        // the other 2, and leaves bitCount at 2.
        int result = 0;
        int shift = 0;

        // Refill bit buffer if empty
        if (bitCount == 0) {
            bitBuffer = data[inputPos++] & 0xFF;
            result = bitBuffer & ((1 << numBits) - 1);
        } else {
            result = (bitBuffer >> bitCount);
        }

        shift = 8 - bitCount;
        while (shift < numBits) {
            bitBuffer = data[inputPos++] & 0xFF;
            result |= bitBuffer << shift;
            shift += 8;
        }
        // Only the position within a byte is kept; inputPos already points past every byte
        // touched.
        bitCount = (bitCount + numBits) & 7;
        return result & ((1 << numBits) - 1);
    }

    /**
     * Walks the tree one bit at a time from the entry at index 0: internal entries hold the
     * 0-branch child index in the high 16 bits and the 1-branch index in the low 16 bits, and
     * leaves are negative.
     */
    private static int decodeSymbol(byte[] data, int[] huffmanTable) {
        int node = huffmanTable[0];
        while (node >= 0) {
            if (bitCount == 0) {
                bitBuffer = data[inputPos++] & 0xFF;
            }
            // Traverse Huffman tree (0 = left, 1 = right)
            node = ((bitBuffer & (1 << bitCount)) != 0) 
                ? huffmanTable[node & 0xFFFF] 
                : huffmanTable[node >> 16];
            // Consumes one bit using the same bitCount convention as readBits, so the two can be
            // mixed freely.
            bitCount = (bitCount + 1) & 7;
        }
        // Strips the leaf's sign bit, leaving the symbol.
        return node & 0xFFFF;
    }

    /**
     * Decodes count code lengths: symbols 0 to 15 are lengths, 16 repeats the previous length 3 to
     * 6 times, 17 writes 3 to 10 zeros and 18 writes 11 to 138 zeros. Example: 8 followed by 16
     * with extra bits 2 writes 8 and then five more 8s.
     */
    private static byte[] readCodeLengths(byte[] data, int[] lengthTable, int count) {
        byte[] lengths = new byte[count];
        int i = 0, lastCode = 0, repeatCount = 0, symbol;

        while (i < count) {
            symbol = decodeSymbol(data, lengthTable);
            if (symbol >= 16) {
                if (symbol == 16) { // Repeat previous code
                    repeatCount = 3 + readBits(data, 2);
                    symbol = lastCode;
                } else if (symbol == 17) { // Repeat zero
                    repeatCount = 3 + readBits(data, 3);
                    symbol = 0;
                } else { // Repeat zero (extended)
                    repeatCount = 11 + readBits(data, 7);
                    symbol = 0;
                }
                // A run may not spill past count.
                if (repeatCount > count - i) {
                    throw invalidFormat();
                }
                while (repeatCount-- > 0) {
                    lengths[i++] = (byte) symbol;
                }
            } else {
                lengths[i++] = (byte) symbol;
            }
            // After a run, the repeated value (0 for 17 and 18) becomes the previous length for a
            // following 16.
            lastCode = symbol;
        }
        return lengths;
    }

    /**
     * Builds a canonical Huffman tree: codes of each length are consecutive and assigned in symbol
     * order, and each code's bits are inserted from most significant to least, the order
     * decodeSymbol reads them.
     */
    private static int[] buildHuffmanTable(byte[] codeLengths, int maxSymbol) {
        int[] blCount = new int[17]; // Count length frequencies
        for (int i = 0; i < codeLengths.length; i++) {
            blCount[codeLengths[i]]++;
        }
        // Unused symbols must not take code space when first codes are computed.
        blCount[0] = 0; // Ignore zero-length codes

        // Calculate next code values
        int code = 0;
        int[] nextCode = new int[17];
        for (int i = 1; i <= 16; i++) {
            // First code for each length is the previous length's first code plus its count,
            // shifted left one bit.
            code = (code + blCount[i - 1]) << 1;
            nextCode[i] = code;
        }

        // Build Huffman tree
        int[] huffmanTree = new int[(maxSymbol << 1) + 16];
        // Index 0 is the root, so a child index of 0 can mean an absent child.
        int pos = 1; // Tree position counter

        for (int i = 0; i <= maxSymbol; i++) {
            int len = codeLengths[i];
            if (len != 0) {
                code = nextCode[len]++;
                int node = 0;
                for (int bit = len - 1; bit >= 0; bit--) {
                    if ((code & (1 << bit)) == 0) { // 0 = left branch
                        int child = huffmanTree[node] >> 16;
                        if (child == 0) {
                            huffmanTree[node] |= pos << 16;
                            node = pos++;
                        } else node = child;
                    } else { // 1 = right branch
                        int child = huffmanTree[node] & 0xFFFF;
                        if (child == 0) {
                            huffmanTree[node] |= pos;
                            node = pos++;
                        } else node = child;
                    }
                }
                // The sign bit marks a leaf, which ends decodeSymbol's loop.
                huffmanTree[node] = 0x80000000 | i; // Leaf node
            }
        }
        return huffmanTree;
    }

    /**
     * Returned only so callers can write throw; sneakyThrow itself throws.
     */
    private static RuntimeException invalidFormat() {
        return GzipInflater.<RuntimeException>sneakyThrow(new Exception("Invalid GZIP format"));
    }

    // Throws the checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /*====================  CONSTANTS  ====================*/

    private static final int[] 
        LENGTH_EXTRA_BITS,
        LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 
                       43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0},
        DISTANCE_EXTRA_BITS,
        DISTANCE_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 
                        257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577},
        CODE_LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    /**
     * 288 literal/length symbols in the fixed code, so the largest symbol index is 287.
     */
    private static final int 
        MAX_MLEN = 288,  // Fixed literal/length code count
        MAX_MLEN_INIT = (MAX_MLEN - 1);

    /*====================  STATE VARIABLES  ====================*/

    private static int bitBuffer;  // Bit-level buffer
    /**
     * 0 means the byte in bitBuffer is fully consumed.
     */
    private static int bitCount;   // Bits in buffer
    private static int inputPos;   // Current read position

    // Static initializer to populate extra bits tables
    static {
        // Fill LENGTH_EXTRA_BITS
        int[] lengthExtra = new int[31];
        // Indices 0 to 7 need no extra bits; each following group of four takes one more bit, up
        // to 5.
        for (int i=8; i<=11; i++) lengthExtra[i] = 1;
        for (int i=12; i<=15; i++) lengthExtra[i] = 2;
        for (int i=16; i<=19; i++) lengthExtra[i] = 3;
        for (int i=20; i<=23; i++) lengthExtra[i] = 4;
        for (int i=24; i<=27; i++) lengthExtra[i] = 5;
        // Indices 29 and 30 are never read, since length indices of 29 and above are rejected
        // before lookup.
        lengthExtra[29] = lengthExtra[30] = 99;
        LENGTH_EXTRA_BITS = lengthExtra;

        // Fill DISTANCE_EXTRA_BITS
        int[] distExtra = new int[30];
        // Distance symbols 0 to 3 need no extra bits; each following pair takes one more bit, up
        // to 13.
        for (int i=4; i<=5; i++)  distExtra[i]  = 1;
        for (int i=6; i<=7; i++)  distExtra[i]  = 2;
        for (int i=8; i<=9; i++)  distExtra[i]  = 3;
        for (int i=10; i<=11; i++) distExtra[i] = 4;
        for (int i=12; i<=13; i++) distExtra[i] = 5;
        for (int i=14; i<=15; i++) distExtra[i] = 6;
        for (int i=16; i<=17; i++) distExtra[i] = 7;
        for (int i=18; i<=19; i++) distExtra[i] = 8;
        for (int i=20; i<=21; i++) distExtra[i] = 9;
        for (int i=22; i<=23; i++) distExtra[i] = 10;
        for (int i=24; i<=25; i++) distExtra[i] = 11;
        for (int i=26; i<=27; i++) distExtra[i] = 12;
        for (int i=28; i<=29; i++) distExtra[i] = 13;
        DISTANCE_EXTRA_BITS = distExtra;
    }
}

/*
 * Reads and writes bit fields in a byte array, most significant bit first, with the position held
 * as a byte offset plus a bit offset from 0 to 7. Moves are checked by assertValidOffset, which
 * lets the position sit at byteLimit only when no bits of that byte have been used. Aligned byte
 * reads and byte skips require a bit offset of 0.
 */
package unnamed;

import java.nio.charset.Charset;

public final class BitStream {

    public byte[] buffer;
    public int byteOffset;
    public int bitOffset;
    public int byteLimit;

    public BitStream() {
        buffer = ByteUtil.EMPTY_BYTE_ARRAY;
    }

    public void resetBit() {
        if (bitOffset == 0) {
            return;
        }
        bitOffset = 0;
        byteOffset++;
        assertValidOffset();
    }

    public int getAlignedBytePos() {
        Checks.checkState(bitOffset == 0);
        return byteOffset;
    }

    public void writeBits(int value, int numBits) {
        // Below 32 bits the value is masked to its width. At 32 the mask is skipped, because Java
        // takes shift counts mod 32 and the mask would become 0.
        if (numBits < 32) {
            value &= (1 << numBits) - 1;
        }

        // Clear the free bits of the current byte, then fill them with the top bits of the value.
        int bitsFirstByte = Math.min(8 - bitOffset, numBits);
        int shiftFirstByte = 8 - bitOffset - bitsFirstByte;
        // Example: bitOffset 3 and numBits 4 give a mask of 0xE1, which keeps the three bits
        // before the field and the one bit after it.
        buffer[byteOffset] = (byte) ((0xFF00 >> bitOffset | ((1 << shiftFirstByte) - 1)) & buffer[byteOffset]);
        int bitsLeft = numBits - bitsFirstByte;
        buffer[byteOffset] = (byte) (value >>> bitsLeft << shiftFirstByte | buffer[byteOffset]);
        int index = byteOffset + 1;

        // Writes intermediate whole bytes
        while (bitsLeft > 8) {
            buffer[index++] = (byte) (value >>> (bitsLeft - 8));
            bitsLeft -= 8;
        }

        // Write right-most bits, shifting to the left to align the value to the more significant bits of
        // the target byte.
        int bitsLastByte = 8 - bitsLeft;
        // When bitsLeft is 0 the mask is 0xFF and nothing is ORed in, so this byte keeps its
        // value. When bitsLeft is 8 the whole byte is replaced.
        buffer[index] = (byte) (buffer[index] & ((1 << bitsLastByte) - 1));
        buffer[index] = (byte) ((value & ((1 << bitsLeft) - 1)) << bitsLastByte | buffer[index]);

        skipBits(numBits);
        assertValidOffset();
    }

    public boolean readBit() {
        boolean returnValue = (buffer[byteOffset] & (0x80 >> bitOffset)) != 0;
        advanceBit();
        return returnValue;
    }

    public int readBits(int numBits) {
        int returnValue = 0;

        // A zero-width read returns 0 before touching the buffer.
        if (numBits == 0) {
            return returnValue;
        }

        bitOffset += numBits;

        while (bitOffset > 8) {
            bitOffset -= 8;
            returnValue |= (buffer[byteOffset++] & 0xFF) << bitOffset;
        }

        returnValue |= (buffer[byteOffset] & 0xFF) >> (8 - bitOffset);

        // The mask drops bits that come before the start. Example: from bitOffset 3, a 12-bit read
        // ORs byte0 shifted left by 7 with the top 7 bits of byte1 and keeps the low 12 bits.
        returnValue &= 0xFFFFFFFF >>> (32 - numBits);
        if (bitOffset == 8) {
            bitOffset = 0;
            byteOffset++;
        }

        assertValidOffset();
        return returnValue;
    }

    public void readBytes(byte[] output, int offset, int length) {
        // length is given in bits
        int inputIndex = offset + (length >> 3);

        // Each whole output byte joins the rest of the current byte with the top bitOffset bits of
        // the next byte.
        for (int outputIndex = offset; outputIndex < inputIndex; outputIndex++) {
            output[outputIndex] = (byte) (buffer[byteOffset++] << bitOffset);
            output[outputIndex] |= (buffer[byteOffset] & 0xFF) >> (8 - bitOffset);
        }

        int remainingBits = length & 0x7;
        if (remainingBits == 0) {
            return;
        }
        // Only the top remainingBits bits of the last output byte are replaced; its lower bits are
        // kept.
        output[inputIndex] = (byte) (output[inputIndex] & (0xFF >> remainingBits));

        // When the tail crosses a byte, bitOffset briefly goes negative. Example: from 6 with 4
        // bits it becomes -2 and then 2, so the next line takes the top 2 bits of the following
        // byte.
        if (bitOffset + remainingBits > 8) {
            output[inputIndex] |= (buffer[byteOffset++] & 0xFF) << bitOffset;
            bitOffset -= 8;
        }

        bitOffset += remainingBits;
        output[inputIndex] |= (buffer[byteOffset] & 0xFF) >> (8 - bitOffset) << (8 - remainingBits);

        if (bitOffset == 8) {
            bitOffset = 0;
            byteOffset++;
        }

        assertValidOffset();
    }

    public long readLong(int numBits) {
        if (numBits <= 32) {
            return ByteUtil.toUnsignedLong(readBits(numBits));
        } else {
            // The high part is read first, matching the most-significant-bit-first order.
            int most32 = readBits(numBits - 32);
            int least32 = readBits(32);
            return ByteUtil.toLong(most32, least32);
        }
    }

    public void readAlignedBytes(byte[] output, int offset, int length) {
        Checks.checkState(bitOffset == 0);

        System.arraycopy(buffer, byteOffset, output, offset, length);

        byteOffset += length;
        assertValidOffset();
    }

    public String readString(int numBytes, Charset charset) {
        byte[] bytes = new byte[numBytes];
        readAlignedBytes(bytes, 0, numBytes);

        return new String(bytes, charset);
    }

    public void setFromSource(ByteReader source) {
        initBuffer(source.getData(), source.limit());
        seekBits(source.getPosition() * 8);
    }

    public void initBuffer(byte[] buffer, int limit) {
        this.buffer = buffer;
        byteOffset = 0;
        bitOffset = 0;
        byteLimit = limit;
    }

    public void seekBits(int offset) {
        byteOffset = offset / 8;
        // Example: bit offset 19 gives byte 2, bit 3.
        bitOffset = offset - byteOffset * 8;
        assertValidOffset();
    }

    public void advanceBit() {
        if (++bitOffset == 8) {
            bitOffset = 0;
            byteOffset++;
        }
        assertValidOffset();
    }

    public void skipBits(int numBits) {
        byteOffset += (numBits / 8);
        bitOffset += (numBits - (numBits / 8) * 8);
        // Carries a bit offset past 7 into the byte offset. Example: at bit 5, skipping 12 bits
        // adds one byte and gives bit 9, which becomes one more byte at bit 1.
        if (bitOffset > 7) {
          byteOffset++;
          bitOffset -= 8;
        }

        assertValidOffset();
    }

    public void skipBytes(int numBytes) {
        Checks.checkState(bitOffset == 0);
        byteOffset += numBytes;
        assertValidOffset();
    }

    public BitStream(byte[] data) {
        this(data, data.length);
    }

    public BitStream(byte[] buffer, int limit) {
        this.buffer = buffer;
        this.byteLimit = limit;
    }

    public final void assertValidOffset() {
        // It is fine for position to be at the end of the array, but not beyond.
        Checks.checkState(byteOffset >= 0
                        && (byteOffset < byteLimit || (byteOffset == byteLimit && bitOffset == 0)));
      }

    public int getBitsLeft() {
        return (byteLimit - byteOffset) * 8 - bitOffset;
    }

    public int getBitPosition() {
        return byteOffset * 8 + bitOffset;
    }

    public String readUtf8String(int numBytes) {
        return readString(numBytes, com.google.common.base.c.c);
    }

    public void setBuffer(byte[] buffer) {
        initBuffer(buffer, buffer.length);
    }
}

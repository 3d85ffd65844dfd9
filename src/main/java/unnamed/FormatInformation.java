package unnamed;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * <p>Encapsulates information about error-correction level and mask pattern
 * used in a QR Code symbol.
 */
public final class FormatInformation {

    // Mask for masking format information bits prior to decoding them.
    public static final int FORMAT_INFO_MASK_QR = 0x5412;

    /**
     * Format information bit patterns paired with the values they decode to
     */
    public static final int[][] FORMAT_INFO_DECODE_LOOKUP = {
            {0x5412, 0x00},
            {0x5125, 0x01},
            {0x5E7C, 0x02},
            {0x5B4B, 0x03},
            {0x45F9, 0x04},
            {0x40CE, 0x05},
            {0x4F97, 0x06},
            {0x4AA0, 0x07},
            {0x77C4, 0x08},
            {0x72F3, 0x09},
            {0x7DAA, 0x0A},
            {0x789D, 0x0B},
            {0x662F, 0x0C},
            {0x6318, 0x0D},
            {0x6C41, 0x0E},
            {0x6976, 0x0F},
            {0x1689, 0x10},
            {0x13BE, 0x11},
            {0x1CE7, 0x12},
            {0x19D0, 0x13},
            {0x0762, 0x14},
            {0x0255, 0x15},
            {0x0D0C, 0x16},
            {0x083B, 0x17},
            {0x355F, 0x18},
            {0x3068, 0x19},
            {0x3F31, 0x1A},
            {0x3A06, 0x1B},
            {0x24B4, 0x1C},
            {0x2183, 0x1D},
            {0x2EDA, 0x1E},
            {0x2BED, 0x1F},
    };
    /**
     * Offset i holds the number of 1 bits in the binary representation of i
     */
    public static final int[] BITS_SET_IN_HALF_BYTE = {0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4};

    /**
     * Taken from a 5-bit value: bits 3 and 4 go to ErrorCorrectionLevel.forBits and bits 0 to 2
     * form the mask. Example: 0x0D gives 1 and mask 5.
     */
    public final ErrorCorrectionLevel errorCorrectionLevel;
    public final byte dataMask;

    public FormatInformation(int formatInfo) {
        // Bits 3,4
        errorCorrectionLevel = ErrorCorrectionLevel.forBits((formatInfo >> 3) & 0x03);
        // Bottom 3 bits
        dataMask = (byte) (formatInfo & 0x07);
    }

    /**
     * Tries both readings as given, then with FORMAT_INFO_MASK_QR XORed in. Returns null if
     * neither lies within 3 bits of a table entry.
     */
    public static FormatInformation decodeFormatInformation(int maskedFormatInfo1, int maskedFormatInfo2) {
        FormatInformation formatInfo = doDecodeFormatInformation(maskedFormatInfo1, maskedFormatInfo2);
        if (formatInfo != null) {
            return formatInfo;
        }
        // Try again with the format mask applied first
        return doDecodeFormatInformation(maskedFormatInfo1 ^ FORMAT_INFO_MASK_QR,
                maskedFormatInfo2 ^ FORMAT_INFO_MASK_QR);
    }

    public static FormatInformation doDecodeFormatInformation(int maskedFormatInfo1, int maskedFormatInfo2) {
        int bestDifference = Integer.MAX_VALUE;
        int bestFormatInfo = 0;
        // Tracks the closest entry over both readings, while an exact match returns at once. The
        // strict comparison keeps the earlier entry on ties.
        for (int i = 0, d; i < FORMAT_INFO_DECODE_LOOKUP.length; i++) {
            int[] decodeInfo = FORMAT_INFO_DECODE_LOOKUP[i];
            int targetInfo = decodeInfo[0];
            if (targetInfo == maskedFormatInfo1 ||
                    targetInfo == maskedFormatInfo2) {
                // Found an exact match
                return new FormatInformation(decodeInfo[1]);
            }

            if ((d = numBitsDiffering(maskedFormatInfo1, targetInfo)) < bestDifference) {
                bestFormatInfo = decodeInfo[1];
                bestDifference = d;
            }

            // When both readings are equal, the second comparison could not improve the result.
            if (maskedFormatInfo1 != maskedFormatInfo2) {
                // also try the other option
                if ((d = numBitsDiffering(maskedFormatInfo2, targetInfo)) < bestDifference) {
                    bestFormatInfo = decodeInfo[1];
                    bestDifference = d;
                }
            }
        }
        // <= 3 bits differing counts as a match
        if (bestDifference <= 3) {
            return new FormatInformation(bestFormatInfo);
        }
        return null;
    }

    /**
     * Counts differing bits one nibble at a time across all 32 bits, e.g. 0xF0 against 0x0F gives
     * 8.
     */
    public static int numBitsDiffering(int a, int b) {
        int bitsDiff = a ^ b;
        return BITS_SET_IN_HALF_BYTE[bitsDiff & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(bitsDiff >>> 4) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(bitsDiff >>> 8) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(bitsDiff >>> 12) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(bitsDiff >>> 16) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(bitsDiff >>> 20) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(bitsDiff >>> 24) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(bitsDiff >>> 28) & 0x0F];
    }

    public ErrorCorrectionLevel getErrorCorrectionLevel() {
        return errorCorrectionLevel;
    }

    public byte getDataMask() {
        return dataMask;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal objects hash alike.
        return (errorCorrectionLevel.getBits() << 3) | (int) dataMask;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FormatInformation)) {
            return false;
        }
        FormatInformation other = (FormatInformation) o;
        return this.errorCorrectionLevel == other.errorCorrectionLevel &&
                this.dataMask == other.dataMask;
    }

}

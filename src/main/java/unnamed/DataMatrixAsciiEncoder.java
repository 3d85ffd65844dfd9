/*
 * Encodes the text at the context position in mode 0, one step per call. Two digits pack into a
 * single codeword, a look-ahead may latch to another mode, and any other character becomes one or
 * two codewords.
 */
package unnamed;

public final class DataMatrixAsciiEncoder implements ModeEncoder {
    @Override
    public int getEncodingMode() {
        return 0;
    }

    @Override
    public void encode(EncodingContext context) {
        // Example: for "42" the codeword is (4 * 10 + 2) + 130 = 172, and the position moves by 2.
        if (EncodingHelper.countConsecutiveDigits(context.getMessage(), context.pos) >= 2) {
            char c1 = context.getMessage().charAt(context.pos);
            char c2 = context.getMessage().charAt(context.pos + 1);
            context.writeCodeword(encodeDigitPair(c1, c2));
            context.pos += 2;
            return;
        }
        int c = context.getCurrentChar();
        int newMode = EncodingHelper.lookAheadTest(context.getMessage(), context.pos, getEncodingMode());
        // On a mode change only the latch codeword is written and pos stays where it is, so the
        // next encoder starts on the same character.
        if (newMode != getEncodingMode()) {
            switch (newMode) {
                case 1:
                    context.writeCodeword((char) 230);
                    context.switchEncoding(1);
                    return;
                case 2:
                    context.writeCodeword((char) 239);
                    context.switchEncoding(2);
                    return;
                case 3:
                    context.writeCodeword((char) 238);
                    context.switchEncoding(3);
                    return;
                case 4:
                    context.writeCodeword((char) 240);
                    context.switchEncoding(4);
                    return;
                case 5:
                    context.writeCodeword((char) 231);
                    context.switchEncoding(5);
                    return;
                default:
                    throw new IllegalStateException("Illegal mode: " + newMode);
            }
        } else if (EncodingHelper.isExtendedAscii((char) c)) {
            // Example: if character 200 counts as extended, this writes 235 and then 200 - 128 + 1
            // = 73.
            context.writeCodeword((char) 235);
            context.writeCodeword((char) ((c - 128) + 1));
            context.pos += 1;
        } else {
            // Example: 'A' (65) is written as 66.
            context.writeCodeword((char) (c + 1));
            context.pos += 1;
        }
    }

    public static char encodeDigitPair(char digit1, char digit2) {
        if (!EncodingHelper.isDigit(digit1) || !EncodingHelper.isDigit(digit2)) {
            throw new IllegalArgumentException("not digits: " + digit1 + digit2);
        }
        return (char) ((((digit1 - '0') * 10) + (digit2 - '0')) + 130);
    }
}

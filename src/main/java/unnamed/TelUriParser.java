/*
 * Turns text that starts with exactly "tel:" or "TEL:" into a TelResult holding the number and a
 * lowercase-prefixed URI. Any other text, including other casings, yields null.
 */
package unnamed;

public final class TelUriParser extends BarcodeResultParser {

    @Override
    public TelResult parse(ReaderResult result) {
        String rawText = BarcodeResultParser.getText(result);
        if (!rawText.startsWith("tel:") && !rawText.startsWith("TEL:")) {
            return null;
        }
        // Normalize "TEL:" to "tel:"
        String telURI = rawText.startsWith("TEL:") ? "tel:" + rawText.substring(4) : rawText;
        // Drop tel, query portion
        int queryStart = rawText.indexOf('?', 4);
        String number = queryStart < 0 ? rawText.substring(4) : rawText.substring(4, queryStart);
        return new TelResult(number, telURI, null);
    }
}

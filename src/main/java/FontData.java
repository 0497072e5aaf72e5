// Class FontData
// Character map of the bitmap font sahara_font.png and the width of each glyph, in the same order
public final class FontData {

    public static final String charMap =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        + "abcdefghijklmnopqrstuvwxyz"
        + "0123456789"
        + " .,:;!?'-+/()<>";

    /**
     * One width per character of charMap, index for index. Both hold 77 entries, so a new glyph
     * needs an entry in each.
     */
    public static final byte[] charWidths = {
        6, 6, 6, 6, 6, 6, 6, 6, 2, 6, 6, 6, 8, 6, 6, 6, 6, 6, 6, 6,
        6, 6, 8, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 5, 2, 5, 5,
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 5, 5, 5, 5, 5, 5,
        5, 5, 4, 2, 2, 2, 2, 2, 4, 2, 4, 4, 4, 4, 4, 4, 4,
    };
}

package unnamed;

/**
 * The CharacterParser name of {@link PinyinHelper}, as an instance ({@link #getInstance()}):
 * {@link #getSelling(String)} gives the pinyin initials of a name.
 */
public final class CharacterParser extends PinyinHelper {

    private static final CharacterParser INSTANCE = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String getSelling(String text) {
        return toPinyin(text, "");
    }

    /** Pinyin of the whole text (company search sorts by its first letter). */
    public String getPinyin(String text) {
        return toPinyin(text, "");
    }

    public String convert(String text) {
        return toPinyin(text, "");
    }
}

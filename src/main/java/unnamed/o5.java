package unnamed;

/**
 * Data source of a Jzvd player under its obfuscated name; f holds the extra objects passed along
 * with the source (null until a player sets them).
 */
public class o5 {
    public Object[] f;
}

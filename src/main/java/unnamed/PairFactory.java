package unnamed;

import kotlin.Pair;

/** Key/value pairs for the Anko-style intent extras ({@code arrayOf(PairFactory.of(key, value))}). */
public final class PairFactory {

    private PairFactory() {
    }

    public static Pair<String, Object> of(String key, Object value) {
        return new Pair<>(key, value);
    }

    public static <K, V> Pair<K, V> create(K key, V value) {
        return new Pair<>(key, value);
    }
}

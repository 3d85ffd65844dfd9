package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.app.AppApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds sensitive words in user text. {@link #filter} / {@link #check} return the text with each
 * sensitive word wrapped in {@code <mgc>...</mgc>} (callers test for the tags);
 * {@link #findWords} / {@link #getSensitiveWords} list the words found. The words come from the
 * asset {@value #WORDS_ASSET} (one word a line, read once on the first use, so a warm-up call
 * off the main thread pays for it) and from {@link #addWords}. Longest match wins.
 */
public class SensitiveWordFilter {

    public static final String WORDS_ASSET = "sensitive_words.txt";
    private static final String END = "\u0000end";

    private static volatile Map<Object, Object> sharedTree;
    private static final Object LOCK = new Object();

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> tree() {
        Map<Object, Object> t = sharedTree;
        if (t == null) {
            synchronized (LOCK) {
                t = sharedTree;
                if (t == null) {
                    t = new HashMap<>();
                    loadAsset(t);
                    sharedTree = t;
                }
            }
        }
        return t;
    }

    private static void loadAsset(Map<Object, Object> t) {
        Context context = AppApplication.getApp();
        if (context == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(WORDS_ASSET);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                put(t, line.trim());
            }
        } catch (Exception ignored) {
            // no word list bundled: nothing is flagged
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<Object, Object> t, String word) {
        if (word.isEmpty()) {
            return;
        }
        Map<Object, Object> node = t;
        for (int i = 0; i < word.length(); i++) {
            Character c = word.charAt(i);
            Map<Object, Object> next = (Map<Object, Object>) node.get(c);
            if (next == null) {
                next = new HashMap<>();
                node.put(c, next);
            }
            node = next;
        }
        node.put(END, Boolean.TRUE);
    }

    /** Adds words to the shared list. */
    public void addWords(Collection<String> words) {
        if (words == null) {
            return;
        }
        Map<Object, Object> t = tree();
        synchronized (LOCK) {
            for (String w : words) {
                if (w != null) {
                    put(t, w.trim());
                }
            }
        }
    }

    /** Length of the longest word starting at {@code start}, or 0. */
    @SuppressWarnings("unchecked")
    private int matchAt(String text, int start) {
        Map<Object, Object> node = tree();
        int found = 0;
        for (int i = start; i < text.length(); i++) {
            node = (Map<Object, Object>) node.get(text.charAt(i));
            if (node == null) {
                break;
            }
            if (node.containsKey(END)) {
                found = i - start + 1;
            }
        }
        return found;
    }

    /** The text with every sensitive word wrapped in {@code <mgc>} tags ("" for null). */
    public String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int len = matchAt(text, i);
            if (len > 0) {
                out.append("<mgc>").append(text, i, i + len).append("</mgc>");
                i += len;
            } else {
                out.append(text.charAt(i));
                i++;
            }
        }
        return out.toString();
    }

    public String check(String text) {
        return filter(text);
    }

    /** The sensitive words in the text, each once, joined by "、" ("" when none). */
    public String findWords(String text) {
        if (text == null) {
            return "";
        }
        Set<String> words = new LinkedHashSet<>();
        int i = 0;
        while (i < text.length()) {
            int len = matchAt(text, i);
            if (len > 0) {
                words.add(text.substring(i, i + len));
                i += len;
            } else {
                i++;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0) {
                sb.append('、');
            }
            sb.append(w);
        }
        return sb.toString();
    }

    public String getSensitiveWords(String text) {
        return findWords(text);
    }
}

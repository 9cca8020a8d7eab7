/*
 * The small JSON reader and writer of the stand-in server (StubServer), so that it needs nothing
 * beyond the JDK.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.*;

final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    /** Objects become Maps, arrays Lists, numbers BigDecimals; bad input throws IllegalArgumentException. */
    static Object parse(String text) {
        Json r = new Json(text);
        Object v = r.value();
        if (r.skip() < text.length()) throw r.error();
        return v;
    }

    /** Maps, collections, strings, numbers, booleans and null as JSON text. */
    static String write(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        if (v instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(write(String.valueOf(k)) + ":" + write(x)));
            return j.toString();
        }
        if (v instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(x -> j.add(write(x)));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                default -> b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return b.append('"').toString();
    }

    private Object value() {
        char c = skip() < s.length() ? s.charAt(i) : 0;
        if (c == '{' || c == '[') {
            i++;
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            char close = c == '{' ? '}' : ']';
            if (!eat(close)) {
                do {
                    if (c == '[') {
                        list.add(value());
                        continue;
                    }
                    skip();
                    String key = string();
                    if (!eat(':')) throw error();
                    map.put(key, value());
                } while (eat(','));
                if (!eat(close)) throw error();
            }
            return c == '{' ? map : list;
        }
        if (c == '"') return string();
        for (String word : List.of("true", "false", "null")) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        if (start == i) throw error();
        return new BigDecimal(s.substring(start, i)); // NumberFormatException is an IllegalArgumentException
    }

    private String string() {
        if (i >= s.length() || s.charAt(i++) != '"') throw error();
        StringBuilder b = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '"') return b.toString();
            if (c != '\\') {
                b.append(c);
            } else if (i < s.length() && s.charAt(i) == 'u' && i + 5 <= s.length()) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 5;
            } else if (i < s.length()) {
                c = s.charAt(i++);
                b.append(switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; });
            }
        }
        throw error();
    }

    private boolean eat(char c) {
        if (skip() < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at " + i); }
}

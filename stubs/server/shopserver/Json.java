/*
 * Stand-in for the shop server's JSON handling (part of the test shop server that replaces the
 * remote shop server the app talks to). Parsing and writing hand on to fastjson: objects are
 * Maps in key order, arrays Lists, numbers Integer, Long or BigDecimal, plus String, Boolean and
 * null.
 */
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

    private Json() {
    }

    /** Parses one JSON value; throws a RuntimeException on malformed text. */
    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException("no JSON text");
        }
        return JSON.parse(text, Feature.OrderedField);
    }

    /** Writes a value built of Map, List, String, Number, Boolean and null. */
    public static String write(Object v) {
        return JSON.toJSONString(v, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteBigDecimalAsPlain,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A JSON object built in key order: obj("a", 1, "b", "x"). */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object v) {
        return (Map<String, Object>) v;
    }

    @SuppressWarnings("unchecked")
    public static List<Object> list(Object v) {
        return (List<Object>) v;
    }

    /** Like org.json getString: numbers and booleans as text, null when absent. */
    public static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? null : v.toString();
    }

    /** Like org.json getLong: a number or a numeric string; the fallback when absent or not numeric. */
    public static long lng(Map<String, Object> m, String key, long fallback) {
        BigDecimal d = dec(m.get(key));
        return d == null ? fallback : d.longValue();
    }

    /** A number, or a numeric string, as BigDecimal; null otherwise. */
    public static BigDecimal dec(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        } else if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        } else if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Like org.json getBoolean: true/false or the strings "true"/"false". */
    public static boolean bool(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return Boolean.TRUE.equals(v) || "true".equalsIgnoreCase(String.valueOf(v));
    }
}

package io.dcloud.common.util;

/** Stand-in for the DCloud runtime's JS helper: wraps a value as a JavaScript string literal. */
public class JSUtil {
    public static String wrapJsVar(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}

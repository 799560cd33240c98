/* Stand-in for the JCE codec's displayer: prints a struct's fields, one "name: value" line each, indented by level;
 * the simple form prints the values alone, separated by "|" where the caller says another field follows. */
package com.qq.taf.jce;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(Object value, String name) {
        indent();
        if (name != null) {
            sb.append(name).append(": ");
        }
        if (value instanceof JceStruct) {
            sb.append("{\n");
            ((JceStruct) value).display(sb, level + 1);
            indent();
            sb.append("}\n");
        } else if (value instanceof Collection || value instanceof Map) {
            boolean map = value instanceof Map;
            Collection<?> items = map ? ((Map<?, ?>) value).entrySet() : (Collection<?>) value;
            sb.append(items.size()).append(", [\n");
            for (Object item : items) {
                JceDisplayer inner = new JceDisplayer(sb, level + 1);
                if (map) {
                    inner.display(((Map.Entry<?, ?>) item).getValue(), String.valueOf(((Map.Entry<?, ?>) item).getKey()));
                } else {
                    inner.display(item, null);
                }
            }
            indent();
            sb.append("]\n");
        } else {
            sb.append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value).append('\n');
        }
        return this;
    }

    private void indent() {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
    }

    public JceDisplayer displaySimple(Object value, boolean more) {
        if (value instanceof JceStruct) {
            sb.append('{');
            ((JceStruct) value).displaySimple(sb, level + 1);
            sb.append('}');
        } else {
            sb.append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
        }
        if (more) {
            sb.append('|');
        }
        return this;
    }

    public JceDisplayer a(Object value, String name) {
        return display(value, name);
    }

    public JceDisplayer a(Object value, boolean more) {
        return displaySimple(value, more);
    }
}

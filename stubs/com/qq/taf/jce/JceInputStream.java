/* Stand-in for the JCE codec's reader of what JceOutputStream writes. Fields are looked up by tag in the order the
 * struct reads them; a missing optional field gives the default passed in (null for objects), a missing required
 * one is an error. Lists, maps and structs are read after a prototype (the struct's shared static cache_ value) and
 * always come back as new objects. */
package com.qq.taf.jce;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.qq.taf.jce.JceOutputStream.*;

public class JceInputStream {
    final ByteBuffer bs;
    String encoding = "UTF-8";
    private int type;

    public JceInputStream(byte[] data) {
        bs = ByteBuffer.wrap(data);
    }

    JceInputStream(JceInputStream shared) {
        bs = shared.bs;
        encoding = shared.encoding;
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Moves to the head of field tag and keeps its type; false (position unchanged) if the field isn't there. */
    private boolean find(int tag, boolean required) {
        while (bs.hasRemaining()) {
            int start = bs.position();
            int head = bs.get() & 0xFF;
            int fieldTag = head >> 4;
            if (fieldTag == 15) {
                fieldTag = bs.get() & 0xFF;
            }
            int fieldType = head & 0x0F;
            if (fieldType == STRUCT_END || fieldTag > tag) {
                bs.position(start);
                break;
            }
            if (fieldTag == tag) {
                type = fieldType;
                return true;
            }
            skip(fieldType);
        }
        if (required) {
            // A missing required field throws IllegalStateException here, unlike the JCE codec,
            // which throws its own JceDecodeException; the other decode errors in this class do
            // the same.
            throw new IllegalStateException("JCE: required tag " + tag + " not found");
        }
        return false;
    }

    private void skip(int fieldType) {
        switch (fieldType) {
            case BYTE: bs.position(bs.position() + 1); break;
            case SHORT: bs.position(bs.position() + 2); break;
            case INT: case FLOAT: bs.position(bs.position() + 4); break;
            case LONG: case DOUBLE: bs.position(bs.position() + 8); break;
            // Strings and byte arrays carry a plain 4-byte length here, unlike the JCE codec,
            // which has a string type with a one-byte length and writes byte arrays as a simple
            // list with a tagged length, so bytes from the real codec do not decode here.
            case STRING: case BYTES: bs.position(bs.position() + bs.getInt()); break;
            case LIST: case MAP:
                // Element counts are plain 4-byte ints, unlike the JCE codec, which writes a count
                // as a tagged number of the smallest width.
                int count = bs.getInt() * (fieldType == MAP ? 2 : 1);
                for (int i = 0; i < count; i++) {
                    find(i % 2 == 0 || fieldType == LIST ? 0 : 1, true);
                    skip(type);
                }
                break;
            case STRUCT_BEGIN: skipToStructEnd(); break;
            default: throw new IllegalStateException("JCE: bad type " + fieldType);
        }
    }

    private void skipToStructEnd() {
        find(Integer.MAX_VALUE, false);
        bs.get();
    }

    private long number(String wanted) {
        switch (type) {
            // No zero type is handled, unlike the JCE codec, which writes a zero number as a head
            // alone with no value bytes.
            case BYTE: return bs.get();
            case SHORT: return bs.getShort();
            case INT: return bs.getInt();
            case LONG: return bs.getLong();
            default: throw new IllegalStateException("JCE: type " + type + " read as " + wanted);
        }
    }

    public boolean read(boolean v, int tag, boolean required) {
        return find(tag, required) ? number("boolean") != 0 : v;
    }

    public byte read(byte v, int tag, boolean required) {
        return find(tag, required) ? (byte) number("byte") : v;
    }

    public short read(short v, int tag, boolean required) {
        return find(tag, required) ? (short) number("short") : v;
    }

    public int read(int v, int tag, boolean required) {
        return find(tag, required) ? (int) number("int") : v;
    }

    public long read(long v, int tag, boolean required) {
        return find(tag, required) ? number("long") : v;
    }

    public float read(float v, int tag, boolean required) {
        return find(tag, required) ? (float) floating() : v;
    }

    public double read(double v, int tag, boolean required) {
        return find(tag, required) ? floating() : v;
    }

    private double floating() {
        return type == FLOAT ? bs.getFloat() : type == DOUBLE ? bs.getDouble() : number("double");
    }

    public String readString(int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (type != STRING) {
            throw new IllegalStateException("JCE: type " + type + " read as String");
        }
        byte[] s = new byte[bs.getInt()];
        bs.get(s);
        try {
            return new String(s, encoding);
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Reads a value shaped like prototype (boxed number, String, byte[], List, Map or JceStruct); null if absent. */
    @SuppressWarnings("unchecked")
    public <T> T read(T prototype, int tag, boolean required) {
        if (prototype instanceof String) {
            return (T) readString(tag, required);
        }
        if (!find(tag, required)) {
            return null;
        }
        Object value;
        if (prototype instanceof Number || prototype instanceof Boolean) {
            value = prototype instanceof Float || prototype instanceof Double ? (Object) floating() : number("number");
            value = box((Number) value, prototype);
        } else if (prototype instanceof byte[]) {
            byte[] data = new byte[bs.getInt()];
            bs.get(data);
            value = data;
        } else if (prototype instanceof Collection || prototype instanceof Object[]) {
            Object sample = prototype instanceof Object[] ? ((Object[]) prototype)[0]
                    : ((Collection<?>) prototype).iterator().next();
            List<Object> list = new ArrayList<Object>();
            for (int i = bs.getInt(); i > 0; i--) {
                list.add(read(sample, 0, true));
            }
            value = prototype instanceof Object[]
                    ? list.toArray((Object[]) Array.newInstance(sample.getClass(), list.size())) : list;
        } else if (prototype instanceof Map) {
            Map.Entry<?, ?> sample = ((Map<?, ?>) prototype).entrySet().iterator().next();
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (int i = bs.getInt(); i > 0; i--) {
                Object key = read(sample.getKey(), 0, true);
                map.put(key, read(sample.getValue(), 1, true));
            }
            value = map;
        } else if (prototype instanceof JceStruct) {
            try {
                JceStruct struct = (JceStruct) prototype.getClass().newInstance();
                struct.readFrom(this);
                skipToStructEnd();
                value = struct;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        } else {
            throw new IllegalArgumentException("JCE can't read " + prototype);
        }
        return (T) value;
    }

    private static Object box(Number n, Object prototype) {
        if (prototype instanceof Boolean) return n.longValue() != 0;
        if (prototype instanceof Byte) return n.byteValue();
        if (prototype instanceof Short) return n.shortValue();
        if (prototype instanceof Integer) return n.intValue();
        if (prototype instanceof Long) return n.longValue();
        if (prototype instanceof Float) return n.floatValue();
        return n.doubleValue();
    }

    public boolean a(boolean v, int tag, boolean required) {
        return read(v, tag, required);
    }

    public byte a(byte v, int tag, boolean required) {
        return read(v, tag, required);
    }

    public short a(short v, int tag, boolean required) {
        return read(v, tag, required);
    }

    public int a(int v, int tag, boolean required) {
        return read(v, tag, required);
    }

    public long a(long v, int tag, boolean required) {
        return read(v, tag, required);
    }

    public float a(float v, int tag, boolean required) {
        return read(v, tag, required);
    }

    public double a(double v, int tag, boolean required) {
        return read(v, tag, required);
    }

    public <T> T a(T prototype, int tag, boolean required) {
        return read(prototype, tag, required);
    }

    public String a(int tag, boolean required) {
        return readString(tag, required);
    }

    public JceStruct b(JceStruct prototype, int tag, boolean required) {
        return read(prototype, tag, required);
    }
}

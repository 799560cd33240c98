/* Stand-in for the JCE codec's writer: each field is a head (tag and value type) followed by the value; a nested
 * struct is closed by an end head, a list or map carries its size, elements under tag 0 and map values under tag 1.
 * A null value writes nothing, so it reads back as a missing field. */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    static final int BYTE = 0, SHORT = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STRING = 6, MAP = 8, LIST = 9,
            STRUCT_BEGIN = 10, STRUCT_END = 11, BYTES = 13;

    final ByteArrayOutputStream bytes;
    final DataOutputStream out;
    String encoding = "UTF-8";

    public JceOutputStream() {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
    }

    JceOutputStream(JceOutputStream shared) {
        bytes = shared.bytes;
        out = shared.out;
        encoding = shared.encoding;
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    void head(int type, int tag) throws IOException {
        if (tag < 15) {
            out.writeByte(tag << 4 | type);
        } else {
            out.writeByte(0xF0 | type);
            out.writeByte(tag);
        }
    }

    public void write(boolean v, int tag) {
        write((byte) (v ? 1 : 0), tag);
    }

    public void write(byte v, int tag) {
        try {
            head(BYTE, tag);
            out.writeByte(v);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void write(short v, int tag) {
        try {
            head(SHORT, tag);
            out.writeShort(v);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Integers go out at full width here; the real writer narrows each one to the smallest type
     * that holds it, and writes zero as a bare type-12 head.
     */
    public void write(int v, int tag) {
        try {
            head(INT, tag);
            out.writeInt(v);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void write(long v, int tag) {
        try {
            head(LONG, tag);
            out.writeLong(v);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void write(float v, int tag) {
        try {
            head(FLOAT, tag);
            out.writeFloat(v);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void write(double v, int tag) {
        try {
            head(DOUBLE, tag);
            out.writeDouble(v);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Writes a String, byte[], Collection, Map, JceStruct or boxed number; null writes nothing. */
    public void write(Object v, int tag) {
        try {
            if (v == null) {
                return;
            } else if (v instanceof Byte) {
                write(((Byte) v).byteValue(), tag);
            } else if (v instanceof Boolean) {
                write(((Boolean) v).booleanValue(), tag);
            } else if (v instanceof Short) {
                write(((Short) v).shortValue(), tag);
            } else if (v instanceof Integer) {
                write(((Integer) v).intValue(), tag);
            } else if (v instanceof Long) {
                write(((Long) v).longValue(), tag);
            } else if (v instanceof Float) {
                write(((Float) v).floatValue(), tag);
            } else if (v instanceof Double) {
                write(((Double) v).doubleValue(), tag);
            } else if (v instanceof String) {
                // Always type 6 with a four-byte length here; the real writer uses a one-byte
                // length under type 6, and type 7 beyond 255 bytes.
                byte[] s = ((String) v).getBytes(encoding);
                head(STRING, tag);
                out.writeInt(s.length);
                out.write(s);
            } else if (v instanceof byte[]) {
                head(BYTES, tag);
                // The real writer follows this head with an inner byte head and a tagged length,
                // not a raw int.
                out.writeInt(((byte[]) v).length);
                out.write((byte[]) v);
            } else if (v instanceof Collection) {
                head(LIST, tag);
                // The real writer writes a list's or map's size as a tagged int under tag 0, not
                // as a raw int.
                out.writeInt(((Collection<?>) v).size());
                for (Object element : (Collection<?>) v) {
                    write(element, 0);
                }
            } else if (v instanceof Map) {
                head(MAP, tag);
                out.writeInt(((Map<?, ?>) v).size());
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) v).entrySet()) {
                    write(entry.getKey(), 0);
                    write(entry.getValue(), 1);
                }
            } else if (v instanceof JceStruct) {
                head(STRUCT_BEGIN, tag);
                ((JceStruct) v).writeTo(this);
                head(STRUCT_END, 0);
            } else {
                throw new IllegalArgumentException("JCE can't write " + v.getClass().getName());
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void a(byte v, int tag) {
        write(v, tag);
    }

    public void a(short v, int tag) {
        write(v, tag);
    }

    public void a(int v, int tag) {
        write(v, tag);
    }

    public void a(long v, int tag) {
        write(v, tag);
    }

    public void a(float v, int tag) {
        write(v, tag);
    }

    public void a(double v, int tag) {
        write(v, tag);
    }

    public void a(boolean v, int tag) {
        write(v, tag);
    }

    public void a(Object v, int tag) {
        write(v, tag);
    }

    public void b(byte v, int tag) {
        write(v, tag);
    }

    public void c(String v, int tag) {
        write(v, tag);
    }
}

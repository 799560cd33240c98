/* Stand-in for the JCE packet's named-attribute base: holds JCE structs by name, each kept encoded together with
 * its class name, so get gives back a new struct of the class that was put. */
package com.qq.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;

public class c {
    protected HashMap<String, byte[]> data = new HashMap<String, byte[]>();
    protected String encoding = "UTF-8";

    /** Sets the character set of the strings. */
    public void a(String encoding) {
        this.encoding = encoding;
    }

    /** Puts a struct under name. */
    public void a(String name, Object struct) {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encoding);
        out.write(((JceStruct) struct).className(), 0);
        out.write(struct, 1);
        data.put(name, out.toByteArray());
    }

    /** The struct put under name, as a new object; null if there is none. */
    public Object d(String name) {
        byte[] bytes = data.get(name);
        if (bytes == null) {
            return null;
        }
        JceInputStream in = new JceInputStream(bytes);
        in.setServerEncoding(encoding);
        try {
            Object prototype = Class.forName(in.readString(0, true)).newInstance();
            return in.read(prototype, 1, true);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Removes the struct under name. */
    public void e(String name) {
        data.remove(name);
    }

    /** Removes all structs. */
    public void b() {
        data.clear();
    }
}

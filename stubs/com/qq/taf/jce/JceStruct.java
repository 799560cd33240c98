/* Stand-in for the JCE codec's struct base: a tagged-field struct that writes itself to a JceOutputStream and reads
 * itself back from a JceInputStream. Structs override either the clear-named or the short-named (f/e) forms; each
 * form here hands on to the other, so the codec calls whichever one a struct has. */
package com.qq.taf.jce;

public abstract class JceStruct {

    /**
     * The real JceStruct declares writeTo and readFrom abstract; here each form has a body that
     * calls the other.
     */
    public void writeTo(JceOutputStream os) {
        writeTo(os instanceof f ? (f) os : new f(os));
    }

    public void writeTo(f os) {
        writeTo((JceOutputStream) os);
    }

    public void readFrom(JceInputStream is) {
        readFrom(is instanceof e ? (e) is : new e(is));
    }

    public void readFrom(e is) {
        readFrom((JceInputStream) is);
    }

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
        display(sb, level);
    }

    public String className() {
        return getClass().getName();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(sb, 0);
        return sb.toString();
    }
}

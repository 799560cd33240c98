/* Stand-in: the JCE writer under its short name f (see JceOutputStream); an f made from a JceOutputStream writes
 * into the same buffer. */
package com.qq.taf.jce;

public class f extends JceOutputStream {
    public f() {
    }

    f(JceOutputStream shared) {
        super(shared);
    }
}

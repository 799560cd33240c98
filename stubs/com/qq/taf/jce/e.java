/* Stand-in: the JCE reader under its short name e (see JceInputStream); an e made from a JceInputStream reads
 * the same bytes at the same position. */
package com.qq.taf.jce;

public class e extends JceInputStream {
    public e(byte[] data) {
        super(data);
    }

    e(JceInputStream shared) {
        super(shared);
    }
}

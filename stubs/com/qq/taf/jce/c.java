/* Stand-in: the JCE displayer under its short name c (see JceDisplayer). */
package com.qq.taf.jce;

public class c extends JceDisplayer {
    public c(StringBuilder sb, int level) {
        super(sb, level);
    }
}

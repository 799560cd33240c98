/* Stand-in: the JCE helpers under their short name g (see JceUtil). */
package com.qq.taf.jce;

public class g extends JceUtil {
}

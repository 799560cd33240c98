/* Stand-in for the map SDK's location listener base (com.tencent.map.c.a.b): it keeps the request's
   type, geo type, level and span; a(d) takes each fix, a(int) a status code. */
package com.tencent.map.c.a;

public abstract class b {
    public final int type;
    public final int geoType;
    public final int level;
    public final int span;

    public b(int type, int geoType, int level, int span) {
        this.type = type;
        this.geoType = geoType;
        this.level = level;
        this.span = span;
    }

    public abstract void a(d result);

    public abstract void a(int status);
}

/* Stand-in for the map SDK's location result (com.tencent.map.c.a.d), as SosoMapLocation reads it:
   x = the fix is good, b = latitude, c = longitude, d = altitude, e = accuracy, y = error code. */
package com.tencent.map.c.a;

public class d {
    public boolean x;
    public double b;
    public double c;
    public double d;
    public double e;
    public int y;

    @Override
    public String toString() {
        return "d{x=" + x + ", lat=" + b + ", lon=" + c + ", alt=" + d + ", acc=" + e + ", err=" + y + "}";
    }
}

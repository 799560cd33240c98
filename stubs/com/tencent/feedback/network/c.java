/* Stand-in for the crash SDK's switches (com.tencent.feedback.network.c), which RqdUtils sets before
   starting the SDK: a = start after the strategy query, b = merge crash records, c, f, h = other
   uploads. The stand-in keeps them; it uploads nothing. */
package com.tencent.feedback.network;

public class c {
    public static boolean a = true;
    public static boolean b = true;
    public static boolean c = true;
    public static boolean f = true;
    public static boolean h = true;
}

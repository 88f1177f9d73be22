// Stand-in for the renamed helper the code hands caught throwables to: prints the throwable's
// stack trace.
package com.google2.a.a.a.a.a;

public final class a_2 {
    public static void a(Throwable t) {
        t.printStackTrace();
    }
}

// Stand-in for the desugar runtime's stack-trace printer (not served by any registry).
// Callers use it under this ProGuard name to print a caught Throwable.
package com.google2.a.a.a.a.a;

public final class a_2 {

    private a_2() {
    }

    /** Prints the stack trace of t (nothing for null). */
    public static void a(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
    }
}

/*
 * Shim for the name this build gives Fresco's entry point (com.facebook.drawee.a.a.a_2.a.b()):
 * hands on to the real Fresco's controller builder.
 */
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class a_2 {
    public static final a_2 a = new a_2();

    /** A new controller builder. */
    public c_2 b() {
        return new c_2(Fresco.newDraweeControllerBuilder());
    }
}

/*
 * Singleton whose static block passes t0_2.class with a p0_2 built from s0_2.DEFAULT through C.l_2
 * helpers; its a method throws what C.l_2.f returns.
 */
package app.core;

import app.core.p0_2;
import app.core.s0_2;
import app.core.t0_2;

public final class SchemaRegistrar implements I2.d_2 {
    public static final SchemaRegistrar INSTANCE = new SchemaRegistrar();

    static {
        Class<t0_2> type = t0_2.class;
        s0_2 defaultStrategy = s0_2.DEFAULT;
        C.l_2.w(C.l_2.q(type,
                new p0_2(1, defaultStrategy)));
    }

    @Override
    public final void a(Object value, Object second) {
        throw C.l_2.f(value);
    }
}

/*
 * Builds one x.y_2 by creating three option objects, storing them and two constant values under
 * x.y_2 keys in a builder, and wrapping the built result.
 */
package app.core;

public abstract class DefaultOptionsFactory {
    public static x.y_2 createDefaultOptions() {
        o.a_2 optionA = new o.a_2();
        o.b_2 optionB = new o.b_2();
        o.c optionC = new o.c();
        D.q0_2 builder;
        new b3.a_2(builder = D.q0_2.k());
        builder.v(x.y_2.S, optionA);
        builder.v(x.y_2.T, optionB);
        builder.v(x.y_2.U, optionC);
        builder.v(x.y_2.c0, 0);
        builder.v(x.y_2.d0, Boolean.TRUE);
        return new x.y_2(D.u0_2.c(builder));
    }
}

/*
 * A single supplier whose get behaviour is chosen by kind. Kinds 0 to 3 call K on a C.i_2 source
 * with a json or proto B1.b_2 and a kind-specific second argument. Any other kind treats source as
 * a class name and instantiates it as a Firebase ComponentRegistrar, so the expected type of
 * source depends on kind and a mismatch surfaces as ClassCastException.
 */
package app.core;

import android.util.Log;

import com.google.firebase.components.ComponentRegistrar;

import app.core.J8;

import java.lang.reflect.InvocationTargetException;

public final class ProviderSupplier implements M2.a_2 {
    public final int kind;
    public final Object source;

    public ProviderSupplier(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                {
                    // Kinds 0 and 1 build a new J8 on every get call, while kinds 2 and 3 pass
                    // shared h2.S4 values.
                    B1.b_2 encoding = new B1.b_2("json");
                    J8 transformer = new J8(3);
                    return ((C.i_2) this.source).K(encoding, transformer);
                }
            case 1:
                {
                    B1.b_2 encoding = new B1.b_2("proto");
                    J8 transformer = new J8(2);
                    return ((C.i_2) this.source).K(encoding, transformer);
                }
            case 2:
                return ((C.i_2) this.source).K(new B1.b_2("json"), h2.S4.e);
            case 3:
                return ((C.i_2) this.source).K(new B1.b_2("proto"), h2.S4.d);
            default:
                {
                    String className = (String) this.source;
                    ComponentRegistrar registrar = null;
                    try {
                        Class<ComponentRegistrar> registrarClass = ComponentRegistrar.class;
                        Class loaded = Class.forName(className);
                        // Assignability is checked before instantiation, so a class that exists
                        // but is not a registrar fails with G2.l_2 instead of a cast error.
                        if (!registrarClass.isAssignableFrom(loaded)) {
                            throw new G2.l_2("Class " + className
                                    + " is not an instance of com.google.firebase.components.ComponentRegistrar");
                        }
                        // Requires a no-argument constructor; passing null as the varargs array
                        // means no parameter types and no arguments.
                        registrar = (ComponentRegistrar) loaded.getDeclaredConstructor(null).newInstance(null);
                    } catch (ClassNotFoundException e) {
                        // A missing class is only logged and get returns null, so callers must
                        // handle a null registrar; the other reflection failures are wrapped in
                        // G2.l_2 and thrown.
                        Log.w("ComponentDiscovery", "Class " + className + " is not an found.");
                    } catch (IllegalAccessException e) {
                        throw new G2.l_2(
                                C.l_2.y("Could not instantiate ", className, "."), e);
                    } catch (InstantiationException e) {
                        throw new G2.l_2(
                                C.l_2.y("Could not instantiate ", className, "."), e);
                    } catch (NoSuchMethodException e) {
                        throw new G2.l_2(
                                C.l_2.x("Could not instantiate ", className), e);
                    } catch (InvocationTargetException e) {
                        throw new G2.l_2(
                                C.l_2.x("Could not instantiate ", className), e);
                    }
                    return registrar;
                }
        }
    }
}

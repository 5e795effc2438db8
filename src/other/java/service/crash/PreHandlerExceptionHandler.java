/*
 * Forwards a throwable to the platform's uncaught-exception pre-handler, but only on API levels 26
 * and 27, where the pre-handler is fetched reflectively from Thread. The Method is looked up on
 * first use and cached, with the instance itself marking the not-yet-looked-up state because null
 * already means unavailable.
 */
package service.crash;

import contexts.UncaughtHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import contexts.ContextElement;

import jobs.ExceptionHandlerKey;

public final class PreHandlerExceptionHandler extends ContextElement implements UncaughtHandler {
    // Holds "this" until the reflective lookup ran, then the cached Method (or null)
    private volatile Object _preHandler;

    public PreHandlerExceptionHandler() {
        super(ExceptionHandlerKey.INSTANCE);
        // Null is reserved for a failed lookup, so the instance itself serves as the unresolved
        // marker.
        this._preHandler = this;
    }

    // On API 26-27, passes the throwable to Thread's uncaught exception pre-handler if one is available
    public final void dispatchUncaught(Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        // Outside 26 and 27, for example on 25 or 28, the method returns without doing anything.
        if(Build.VERSION.SDK_INT >= 26 && 28 > Build.VERSION.SDK_INT) {
            Object preHandler = this._preHandler;
            Thread.UncaughtExceptionHandler handler = null;
            Method method;
            if(preHandler != this) {
                method = (Method) preHandler;
            }
            else {
                try {
                    method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    // invoke is later called with a null receiver, so only a public static method
                    // is accepted; anything else counts as absent.
                    if(!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                        method = null;
                    }
                }
                catch(Throwable ignored) {
                    // Any lookup failure caches null, so later calls skip reflection and forward
                    // nothing.
                    method = null;
                }
                // The field is volatile so other threads see the cached result; threads racing
                // through the first call just repeat the same lookup.
                this._preHandler = method;
            }
            Object result;
            if(method != null) {
                // Exceptions thrown by the pre-handler getter reach the caller as
                // InvocationTargetException.
                result = method.invoke(null, new Object[0]);
            }
            else {
                result = null;
            }
            // A null or non-handler result means no pre-handler exists, and the throwable is not
            // forwarded.
            if(result instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) result;
            }
            if(handler != null) {
                handler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }
}

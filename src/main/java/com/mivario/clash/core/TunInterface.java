/*
 * Callback interface exempted from code shrinking by @Keep, with protect and resolverProcess
 * methods.
 */
package com.mivario.clash.core;

import androidx.annotation.Keep;

@Keep
public interface TunInterface {
    void protect(int fd);

    String resolverProcess(int protocol, String source, String target, int uid);
}

/*
 * Type handler that rejects every value it is asked to handle. Loading the class also registers
 * three ProtoMessage handlers with the default encoding.
 */
package app.core;

import app.encoding.TypeHandler;
import app.support.Support;

public final class UnsupportedTypeHandler implements TypeHandler {
    public static final UnsupportedTypeHandler INSTANCE;

    static {
        UnsupportedTypeHandler unsupportedTypeHandler = new UnsupportedTypeHandler();
        INSTANCE = unsupportedTypeHandler;

        Class<ProtoMessage> type = ProtoMessage.class;
        Encoding encoding = Encoding.DEFAULT;
        Support.register(Support.forType(type, new ProtoHandler(3, encoding)));
        Class<ProtoMessage> type2 = ProtoMessage.class;
        Encoding encoding2 = Encoding.DEFAULT;
        Support.register(Support.forType(type2, new ProtoHandler(4, encoding2)));
        Class<ProtoMessage> type3 = ProtoMessage.class;
        Encoding encoding3 = Encoding.DEFAULT;
        Support.register(Support.forType(type3, new ProtoHandler(5, encoding3)));
    }

    @Override
    public final void handle(Object value, Object context) {
        // Always throws, so any type mapped to this handler cannot be encoded.
        throw Support.unsupported(value);
    }
}

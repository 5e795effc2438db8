/*
 * Base for a query wrapper whose SQL text, argument list and noResult flag are read by name
 * through getParam; b and e forward to the delegate, and toQuery packages sql and arguments into
 * an m3.m_2.
 */
package app.core;

import java.util.List;

public abstract class RawQuery implements n3.c {
    public final int variant;

    public RawQuery() {
        variant = 1;
    }

    @Override
    public void b(Object target, String message) {
        delegate().b(target, message);
    }

    public boolean isNoResult() {
        // A missing or non-Boolean noResult parameter counts as false.
        return Boolean.TRUE.equals(getParam("noResult"));
    }

    @Override
    public void e(Object value) {
        delegate().e(value);
    }

    public m3.m_2 toQuery() {
        return new m3.m_2((String) getParam("sql"), (List) getParam("arguments"));
    }

    @Override
    public String toString() {
        // The constructor sets variant to 1, so output is the operation, SQL and argument list
        // separated by spaces.
        switch (variant) {
            case 1:
                return getOperation() + " " + (String) getParam("sql") + " "
                        + (List) getParam("arguments");
            default:
                return super.toString();
        }
    }

    public abstract Object getParam(String name);

    public abstract String getOperation();

    public abstract n3.c delegate();

    public abstract boolean isReadOnly();
}

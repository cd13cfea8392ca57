package com.rentavik.lib.network.beans.cookie;

import java.io.Serializable;

/**
 * One entry of a response's "cookie" array. Nothing reads its content, so it holds none; any two
 * holders are equal.
 */
public class CookieHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "CookieHolder []";
    }

    @Override
    public int hashCode() {
        // A constant hash with class-only equality keeps hashCode consistent with equals for a
        // class with no fields.
        return 1;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj != null && this.getClass() == obj.getClass();
    }
}

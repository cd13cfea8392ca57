package com.rentavik.lib.network.beans;

import java.io.Serializable;

/**
 * The "color" object of a response. Nothing reads its content, so it holds none; any two colors
 * are equal.
 */
public class ResponseBean$Color implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "Color []";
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

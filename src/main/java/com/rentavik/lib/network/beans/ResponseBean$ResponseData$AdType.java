/*
 * Holds three optional Integer values of an ad, extendedProperty, height and width, as a
 * serializable value object. It has only getters, so its fields are never changed through the
 * shown methods. Equality, hashing and the text form all use the same three fields. As a result,
 * two instances with equal values act as the same key in hash collections.
 */
package com.rentavik.lib.network.beans;

import java.io.Serializable;

public class ResponseBean$ResponseData$AdType implements Serializable {
    /**
     * Changing this value makes instances serialized before the change fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3474964294422289469L;
    private Integer extendedProperty;
    private Integer height;
    private Integer width;

    public Integer getExtendedProperty() {
        return this.extendedProperty;
    }

    public Integer getHeight() {
        return this.height;
    }

    public Integer getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[extendedProperty=").append(this.extendedProperty).append(", height=").append(
                this.height).append(", width=").append(this.width).append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Gives the same result as the usual step-by-step multiply-by-31 hash, with each null
        // field counted as 0: all null gives 31*31*31 = 29791, and extendedProperty=1, height=2,
        // width=3 gives 31*(31*(31+1)+2)+3 = 30817.
        return 31 * (31 * (31 * 1
                + ((this.extendedProperty == null) ? 0 : this.extendedProperty.hashCode()))
                + ((this.height == null) ? 0 : this.height.hashCode())) + ((this.width == null) ? 0
                : this.width.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes rather than using instanceof means a subclass instance is never
        // equal to this one, which keeps equals symmetric.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ResponseBean$ResponseData$AdType other = (ResponseBean$ResponseData$AdType)obj;
        if (this.extendedProperty == null) {
            if (other.extendedProperty != null) {
                return false;
            }
        } else if (!this.extendedProperty.equals(other.extendedProperty)) {
            return false;
        }
        if (this.height == null) {
            if (other.height != null) {
                return false;
            }
        } else if (!this.height.equals(other.height)) {
            return false;
        }
        if (this.width == null) {
            if (other.width != null) {
                return false;
            }
        } else if (!this.width.equals(other.width)) {
            return false;
        }
        return true;
    }
}

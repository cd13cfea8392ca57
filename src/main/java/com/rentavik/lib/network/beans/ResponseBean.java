/*
 * Holds one whole server response as a serializable bean: Id, message, trans and type strings,
 * height, width and offer values, a color object, cookies and an array of ResponseData entries.
 * Its fields are read through getters, and this class sets only the data array and a cache flag.
 * The cache flag is transient, so it is not serialized and is left out of equality, hashing and
 * the text form. Every other field takes part in all three, with the cookie and data arrays
 * compared and hashed by content.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;

import java.io.Serializable;
import java.util.Arrays;

public class ResponseBean implements Serializable {
    private static final long serialVersionUID = -9018742019102277718L;
    private String Id;
    private ResponseBean$Color color;
    private CookieHolder[] cookie;
    /**
     * equals and hashCode compare these entries element by element through ResponseData's
     * value-based equals and hashCode. Two responses with equal entries in the same order
     * therefore match.
     */
    private ResponseBean$ResponseData[] data;
    private Integer height;
    private String message;
    private Integer offer;
    private String trans;
    private String type;
    private Integer width;

    public String getId() {
        return this.Id;
    }

    public ResponseBean$Color getColor() {
        return this.color;
    }

    public CookieHolder[] getCookie() {
        return this.cookie;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this bean's
     * equals and hashCode results.
     */
    public ResponseBean$ResponseData[] getData() {
        return this.data;
    }

    public Integer getHeight() {
        return this.height;
    }

    public String getMessage() {
        return this.message;
    }

    public String getTrans() {
        return this.trans;
    }

    public String getType() {
        return this.type;
    }

    public Integer getWidth() {
        return this.width;
    }

    public Integer getOffer() {
        return this.offer;
    }

    /**
     * The only setter over a serialized field. Replacing the array changes equals and hashCode, so
     * a bean held as a key in a hash-based collection must not be given new data.
     */
    public void setData(final ResponseBean$ResponseData[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Prints offer before height and width, an order that differs from the declarations, and
        // leaves the cache flag out.
        builder.append("ResponseBean [Id=").append(this.Id).append(", color=").append(this.color).append(
                ", cookie=").append(Arrays.toString(this.cookie)).append(", data=").append(
                Arrays.toString(this.data)).append(", offer=").append(this.offer).append(", height=").append(
                this.height).append(", width=").append(this.width).append(", message=").append(this.message).append(
                ", trans=").append(this.trans).append(", type=").append(this.type).append("]");
        return builder.toString();
    }

    /**
     * Because it is transient, a deserialized bean reports false here until
     * setIsLoadedFromCache(true) is called on it, whatever value it had when written.
     */
    private transient boolean mIsLoadedFromCache;

    public boolean isIsLoadedFromCache() {
        return mIsLoadedFromCache;
    }

    public void setIsLoadedFromCache(boolean isLoadedFromCache) {
        mIsLoadedFromCache = isLoadedFromCache;
    }

    @Override
    public int hashCode() {
        // Folds the ten serialized fields with multiplier 31 and leaves out the transient cache
        // flag, so a bean hashes the same whether or not it was loaded from cache.
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((this.Id == null) ? 0 : this.Id.hashCode());
        // Relies on ResponseBean$Color's own hashCode, which must agree with its equals for this
        // bean's hash to agree with this bean's equals.
        result = prime
                * result
                + ((this.color == null) ? 0 : this.color.hashCode());
        result = prime * result + Arrays.hashCode(this.cookie);
        result = prime * result + Arrays.hashCode(this.data);
        result = prime
                * result
                + ((this.height == null) ? 0 : this.height.hashCode());
        result = prime
                * result
                + ((this.message == null) ? 0 : this.message.hashCode());
        result = prime
                * result
                + ((this.offer == null) ? 0 : this.offer.hashCode());
        result = prime
                * result
                + ((this.trans == null) ? 0 : this.trans.hashCode());
        result = prime
                * result
                + ((this.type == null) ? 0 : this.type.hashCode());
        result = prime
                * result
                + ((this.width == null) ? 0 : this.width.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ResponseBean other = (ResponseBean)obj;
        if (this.Id == null) {
            if (other.Id != null) {
                return false;
            }
        } else if (!this.Id.equals(other.Id)) {
            return false;
        }
        if (this.color == null) {
            if (other.color != null) {
                return false;
            }
        } else if (!this.color.equals(other.color)) {
            return false;
        }
        // Two null cookie arrays are equal, but a null array does not equal an empty one.
        if (!Arrays.equals(this.cookie, other.cookie)) {
            return false;
        }
        // Order matters: the same entries in a different order make the two beans unequal.
        if (!Arrays.equals(this.data, other.data)) {
            return false;
        }
        if (this.height == null) {
            if (other.height != null) {
                return false;
            }
        } else if (!this.height.equals(other.height)) {
            return false;
        }
        if (this.message == null) {
            if (other.message != null) {
                return false;
            }
        } else if (!this.message.equals(other.message)) {
            return false;
        }
        if (this.offer == null) {
            if (other.offer != null) {
                return false;
            }
        } else if (!this.offer.equals(other.offer)) {
            return false;
        }
        if (this.trans == null) {
            if (other.trans != null) {
                return false;
            }
        } else if (!this.trans.equals(other.trans)) {
            return false;
        }
        if (this.type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!this.type.equals(other.type)) {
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

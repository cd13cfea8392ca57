/*
 * Carries one ad entry of a server response as a serializable bean, holding text, image and video
 * URLs, display and interstitial timing values, expiry values, cookies and several named string
 * and string-array fields. Most fields have only getters; the cbe, cbi, cbm and cb array fields,
 * adType, sessionLength, expires, expiresAfter and videoUrl also have setters. The getValid array
 * methods merge a single string with its paired array, so callers always get a non-empty array.
 * Equality and hashing cover every field by value, compare arrays by content, and hand the nested
 * ad type to its own value-based equals and hashCode.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.util.Utils;

import java.io.Serializable;
import java.util.Arrays;

public class ResponseBean$ResponseData implements Serializable {
    private static final long serialVersionUID = 150875871700056930L;
    private Integer adPool;
    private String adText;
    /**
     * Compared and hashed by value, because that class overrides equals and hashCode over its
     * three Integer fields.
     */
    private ResponseBean$ResponseData$AdType adType;
    private Integer aoid;
    /**
     * cbca has no single-string partner and no getValid method, so it is read only as stored
     * through getCbca.
     */
    private String[] cbca;
    /**
     * Each single string here pairs with the array declared after it. getArray returns that array
     * when it has entries and otherwise wraps the single string.
     */
    private String cbe;
    private String[] cbea;
    private String cbi;
    private String[] cbia;
    private String cbm;
    private String[] cbma;

    private String clkData;
    /**
     * Compared element by element through CookieHolder's own equals and hashed through its
     * hashCode. Two beans with equal cookies in the same order therefore match, even when the
     * arrays are different objects.
     */
    private CookieHolder[] cookie;
    private Integer crid;
    private String data;
    private Integer dataType;
    private Integer destType;
    /**
     * expires is an Integer and expiresAfter a Long. This class derives neither from the other,
     * and both take part in equals and hashCode.
     */
    private Integer expires;
    private Long expiresAfter;
    private String iTrkData;

    private String imageUrl;
    // Interstitial properties
    private Integer interstitialShowtime;
    private Integer isInterstitial;
    private String name;
    private String parms;
    private Integer sessionLength;
    private Integer skipButtonActivationTime;
    private Integer textAdType;
    private String url;
    private String videoUrl;

    public String getVideoUrl() {
        // Passes the stored value through Utils.encodeUrl on every call. equals, hashCode and
        // toString work on the raw field, not on what this getter returns.
        return Utils.encodeUrl(videoUrl);
    }

    /**
     * With cbe="a" and cbea null or {}, the result is {"a"}. With cbea={"x","y"}, the result is
     * that same array and cbe is ignored.
     */
    public String[] getValidCbeArray() {
        return getArray(cbe, cbea);
    }
    
    /**
     * Same rule as getValidCbeArray, pairing cbi with cbia.
     */
    public String[] getValidCbiArray() {
        return getArray(cbi, cbia);
    }
    
    /**
     * Same rule as getValidCbeArray, pairing cbm with cbma.
     */
    public String[] getValidCbmArray() {
        return getArray(cbm, cbma);
    }
    
    /**
     * The result is never null or empty. When the array is null or has length 0, it wraps
     * value, which may itself be null, giving {null}. A non-empty array is returned by
     * reference, not copied.
     */
    private static String[] getArray(String value, String[] array) {
        return ((null == array) || (array.length <= 0)) ? new String[] { value } : array;
    }
    /**
     * Every setter changes a field that hashCode reads. A bean must not be modified while it is
     * held as a key in a hash-based map or set, or it can no longer be found there.
     */
    public void setVideoUrl(final String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCbi() {
        return this.cbi;
    }

    public void setCbi(final String cbi) {
        this.cbi = cbi;
    }

    public String getCbm() {
        return this.cbm;
    }

    public void setCbm(final String cbm) {
        this.cbm = cbm;
    }

    /**
     * Returns only the single value even when cbea holds entries; getValidCbeArray gives the
     * merged result.
     */
    public String getCbe() {
        return this.cbe;
    }

    public void setCbe(final String cbe) {
        this.cbe = cbe;
    }

    public Integer getAdPool() {
        return this.adPool;
    }

    public ResponseBean$ResponseData$AdType getAdType() {
        return this.adType;
    }

    public void setAdType(final ResponseBean$ResponseData$AdType adType) {
        this.adType = adType;
    }

    public Integer getAoid() {
        return this.aoid;
    }

    public String getClkData() {
        return this.clkData;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements also changes this
     * bean's equals and hashCode results.
     */
    public CookieHolder[] getCookie() {
        return this.cookie;
    }

    public Integer getCrid() {
        return this.crid;
    }

    public Integer getDataType() {
        return this.dataType;
    }

    public Integer getDestType() {
        return this.destType;
    }

    public String getiTrkData() {
        return this.iTrkData;
    }

    public Integer getTextAdType() {
        return this.textAdType;
    }

    /**
     * Like getVideoUrl, this goes through Utils.encodeUrl, while getUrl returns its field
     * untouched.
     */
    public String getImageUrl() {
        return Utils.encodeUrl(this.imageUrl);
    }

    public String getAdText() {
        return this.adText;
    }

    public String getName() {
        return this.name;
    }

    public String getParms() {
        return this.parms;
    }

    public String getData() {
        return this.data;
    }

    public Integer getIsInterstital() {
        return this.isInterstitial;
    }

    public Integer getInterstitialShowtime() {
        return this.interstitialShowtime;
    }

    public String getUrl() {
        return this.url;
    }

    public Integer getSessionLength() {
        return this.sessionLength;
    }

    public void setSessionLength(final Integer sessionLength) {
        this.sessionLength = sessionLength;
    }

    /**
     * Returns the raw array, which may be null or empty; getValidCbiArray is the form that falls
     * back to cbi.
     */
    public String[] getCbia() {
        return this.cbia;
    }

    public void setCbia(final String[] cbia) {
        this.cbia = cbia;
    }

    /**
     * Raw array, possibly null or empty; getValidCbmArray falls back to cbm.
     */
    public String[] getCbma() {
        return this.cbma;
    }

    public void setCbma(final String[] cbma) {
        this.cbma = cbma;
    }

    /**
     * Raw array, possibly null or empty; getValidCbeArray falls back to cbe.
     */
    public String[] getCbea() {
        return this.cbea;
    }

    public void setCbea(final String[] cbea) {
        this.cbea = cbea;
    }

    /**
     * cbca has no getValid counterpart, so callers of this getter must handle a null or empty
     * result themselves.
     */
    public String[] getCbca() {
        return this.cbca;
    }

    public void setCbca(final String[] cbca) {
        this.cbca = cbca;
    }

    public Integer getSkipButtonActivationTime() {
        return this.skipButtonActivationTime;
    }

    public Integer getExpires() {
        return this.expires;
    }

    public void setExpires(final Integer expires) {
        this.expires = expires;
    }

    public Long getExpiresAfter() {
        return this.expiresAfter;
    }

    public void setExpiresAfter(final Long expiresAfter) {
        this.expiresAfter = expiresAfter;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Arrays are printed with Arrays.toString so their contents appear instead of an identity
        // string. imageUrl and videoUrl are printed raw, not through encodeUrl. A non-null adType
        // nests its own bracketed form here.
        builder.append("ResponseData [adPool=").append(this.adPool).append(", adType=").append(this.adType)
                .append(", aoid=").append(this.aoid).append(", clkData=").append(this.clkData).append(
                        ", cookie=").append(Arrays.toString(this.cookie)).append(", crid=").append(this.crid)
                .append(", dataType=").append(this.dataType).append(", destType=").append(this.destType).append(
                        ", iTrkData=").append(this.iTrkData).append(", textAdType=").append(this.textAdType)
                .append(", imageUrl=").append(this.imageUrl).append(", videoUrl=").append(this.videoUrl).append(
                        ", adText=").append(this.adText).append(", name=").append(this.name).append(", parms=")
                .append(this.parms).append(", cbi=").append(this.cbi).append(", cbia=").append(
                        Arrays.toString(this.cbia)).append(", cbm=").append(this.cbm).append(", cbma=")
                .append(Arrays.toString(this.cbma)).append(", cbe=").append(this.cbe).append(", cbea=").append(
                        Arrays.toString(this.cbea)).append(", cbca=").append(Arrays.toString(this.cbca)).append(
                        ", url=").append(this.url).append(", expires=").append(this.expires).append(", expiresAfter=").append(this.expiresAfter).append(
                        ", isInterstitial=").append(this.isInterstitial).append(", interstitialShowtime=").append(
                        this.interstitialShowtime).append(", sessionLength=").append(this.sessionLength).append(
                        ", skipButtonActivationTime=").append(this.skipButtonActivationTime).append(", data=")
                .append(this.data).append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Folds all 30 instance fields with multiplier 31 in the same order that equals checks
        // them, with int overflow wrapping silently. A field added to the class must go into both
        // hashCode and equals, or equal beans could hash differently.
        final int prime = 31;
        int result = 1;
        // Integer.hashCode is the int value itself, so adPool=5 makes result 31*1+5 = 36 before
        // the next field is folded in.
        result = prime * result + ((this.adPool == null) ? 0 : this.adPool.hashCode());
        result = prime * result + ((this.adText == null) ? 0 : this.adText.hashCode());
        result = prime * result + ((this.adType == null) ? 0 : this.adType.hashCode());
        result = prime * result + ((this.aoid == null) ? 0 : this.aoid.hashCode());
        // Arrays.hashCode gives 0 for a null array and 1 for an empty one, so these two states
        // hash differently, just as Arrays.equals treats them as unequal.
        result = prime * result + Arrays.hashCode(this.cbca);
        result = prime * result + ((this.cbe == null) ? 0 : this.cbe.hashCode());
        result = prime * result + Arrays.hashCode(this.cbea);
        result = prime * result + ((this.cbi == null) ? 0 : this.cbi.hashCode());
        result = prime * result + Arrays.hashCode(this.cbia);
        result = prime * result + ((this.cbm == null) ? 0 : this.cbm.hashCode());
        result = prime * result + Arrays.hashCode(this.cbma);
        result = prime * result + ((this.clkData == null) ? 0 : this.clkData.hashCode());
        // Hashes each cookie through CookieHolder.hashCode in order, matching the element-wise
        // comparison in equals.
        result = prime * result + Arrays.hashCode(this.cookie);
        result = prime * result + ((this.crid == null) ? 0 : this.crid.hashCode());
        result = prime * result + ((this.data == null) ? 0 : this.data.hashCode());
        result = prime * result + ((this.dataType == null) ? 0 : this.dataType.hashCode());
        result = prime * result + ((this.destType == null) ? 0 : this.destType.hashCode());
        result = prime * result + ((this.expires == null) ? 0 : this.expires.hashCode());
        result = prime * result + ((this.expiresAfter == null) ? 0 : this.expiresAfter.hashCode());
        result = prime * result + ((this.iTrkData == null) ? 0 : this.iTrkData.hashCode());
        result = prime * result + ((this.imageUrl == null) ? 0 : this.imageUrl.hashCode());
        result = prime * result
                + ((this.interstitialShowtime == null) ? 0 : this.interstitialShowtime.hashCode());
        result = prime * result + ((this.isInterstitial == null) ? 0 : this.isInterstitial.hashCode());
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.parms == null) ? 0 : this.parms.hashCode());
        result = prime * result + ((this.sessionLength == null) ? 0 : this.sessionLength.hashCode());
        result = prime * result
                + ((this.skipButtonActivationTime == null) ? 0 : this.skipButtonActivationTime.hashCode());
        result = prime * result + ((this.textAdType == null) ? 0 : this.textAdType.hashCode());
        result = prime * result + ((this.url == null) ? 0 : this.url.hashCode());
        result = prime * result + ((this.videoUrl == null) ? 0 : this.videoUrl.hashCode());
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
        // Comparing exact classes means a subclass is never equal to this class, which keeps
        // equals symmetric.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ResponseBean$ResponseData other = (ResponseBean$ResponseData)obj;
        // Each scalar field follows the same pattern: both null counts as equal, one null counts
        // as unequal, and otherwise the field's own equals decides. The first difference returns
        // false without checking later fields.
        if (this.adPool == null) {
            if (other.adPool != null) {
                return false;
            }
        } else if (!this.adPool.equals(other.adPool)) {
            return false;
        }
        if (this.adText == null) {
            if (other.adText != null) {
                return false;
            }
        } else if (!this.adText.equals(other.adText)) {
            return false;
        }
        // Delegates to the ad type's equals, which compares extendedProperty, height and width by
        // value.
        if (this.adType == null) {
            if (other.adType != null) {
                return false;
            }
        } else if (!this.adType.equals(other.adType)) {
            return false;
        }
        if (this.aoid == null) {
            if (other.aoid != null) {
                return false;
            }
        } else if (!this.aoid.equals(other.aoid)) {
            return false;
        }
        // Arrays.equals treats two null arrays as equal but null and {} as unequal. Otherwise it
        // needs the same length and pairwise-equal elements in order, so {"a","b"} and {"b","a"}
        // differ.
        if (!Arrays.equals(this.cbca, other.cbca)) {
            return false;
        }
        if (this.cbe == null) {
            if (other.cbe != null) {
                return false;
            }
        } else if (!this.cbe.equals(other.cbe)) {
            return false;
        }
        if (!Arrays.equals(this.cbea, other.cbea)) {
            return false;
        }
        if (this.cbi == null) {
            if (other.cbi != null) {
                return false;
            }
        } else if (!this.cbi.equals(other.cbi)) {
            return false;
        }
        if (!Arrays.equals(this.cbia, other.cbia)) {
            return false;
        }
        if (this.cbm == null) {
            if (other.cbm != null) {
                return false;
            }
        } else if (!this.cbm.equals(other.cbm)) {
            return false;
        }
        if (!Arrays.equals(this.cbma, other.cbma)) {
            return false;
        }
        if (this.clkData == null) {
            if (other.clkData != null) {
                return false;
            }
        } else if (!this.clkData.equals(other.clkData)) {
            return false;
        }
        // Element comparison here relies on CookieHolder's own equals.
        if (!Arrays.equals(this.cookie, other.cookie)) {
            return false;
        }
        if (this.crid == null) {
            if (other.crid != null) {
                return false;
            }
        } else if (!this.crid.equals(other.crid)) {
            return false;
        }
        if (this.data == null) {
            if (other.data != null) {
                return false;
            }
        } else if (!this.data.equals(other.data)) {
            return false;
        }
        if (this.dataType == null) {
            if (other.dataType != null) {
                return false;
            }
        } else if (!this.dataType.equals(other.dataType)) {
            return false;
        }
        if (this.destType == null) {
            if (other.destType != null) {
                return false;
            }
        } else if (!this.destType.equals(other.destType)) {
            return false;
        }
        if (this.expires == null) {
            if (other.expires != null) {
                return false;
            }
        } else if (!this.expires.equals(other.expires)) {
            return false;
        }
        if (this.expiresAfter == null) {
            if (other.expiresAfter != null) {
                return false;
            }
        } else if (!this.expiresAfter.equals(other.expiresAfter)) {
            return false;
        }
        if (this.iTrkData == null) {
            if (other.iTrkData != null) {
                return false;
            }
        } else if (!this.iTrkData.equals(other.iTrkData)) {
            return false;
        }
        // Compares the raw imageUrl field, not the value getImageUrl returns.
        if (this.imageUrl == null) {
            if (other.imageUrl != null) {
                return false;
            }
        } else if (!this.imageUrl.equals(other.imageUrl)) {
            return false;
        }
        if (this.interstitialShowtime == null) {
            if (other.interstitialShowtime != null) {
                return false;
            }
        } else if (!this.interstitialShowtime.equals(other.interstitialShowtime)) {
            return false;
        }
        if (this.isInterstitial == null) {
            if (other.isInterstitial != null) {
                return false;
            }
        } else if (!this.isInterstitial.equals(other.isInterstitial)) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.parms == null) {
            if (other.parms != null) {
                return false;
            }
        } else if (!this.parms.equals(other.parms)) {
            return false;
        }
        if (this.sessionLength == null) {
            if (other.sessionLength != null) {
                return false;
            }
        } else if (!this.sessionLength.equals(other.sessionLength)) {
            return false;
        }
        if (this.skipButtonActivationTime == null) {
            if (other.skipButtonActivationTime != null) {
                return false;
            }
        } else if (!this.skipButtonActivationTime.equals(other.skipButtonActivationTime)) {
            return false;
        }
        if (this.textAdType == null) {
            if (other.textAdType != null) {
                return false;
            }
        } else if (!this.textAdType.equals(other.textAdType)) {
            return false;
        }
        if (this.url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!this.url.equals(other.url)) {
            return false;
        }
        if (this.videoUrl == null) {
            if (other.videoUrl != null) {
                return false;
            }
        } else if (!this.videoUrl.equals(other.videoUrl)) {
            return false;
        }
        // Reached only when every field has matched.
        return true;
    }
}

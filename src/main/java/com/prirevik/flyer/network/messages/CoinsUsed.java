/*
 * Carries a coins-spent report (device ID, platform, x position, coins used) and serialises it in
 * two layouts. The reading constructor dispatches on the first byte: 42 plus three zero bytes
 * leads to innerReadV1, 43 leads to innerRead, and any other value throws. Each writer emits the
 * four fields in exactly the order its matching reader consumes them. A payload that ends early
 * leaves the later fields at their declared defaults.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class CoinsUsed extends GruntMessage
{
    public String deviceID = "";
    /**
     * Encoded as its ordinal, so the order of Platform constants is part of the wire format.
     */
    public Platform platform = Platform.DEFAULT;
    public Integer xPos = 0;
    public Integer numCoinsUsed = 0;
    
    private static final String FULL_NAME = "CoinsUsed1";
    
    public CoinsUsed()
    {
        super(FULL_NAME);
    }
    
    /**
     * The superclass consumes its part of _in before the layout byte is read here.
     */
    public CoinsUsed(GruntInputStream _in) throws IOException
    {
        super(FULL_NAME, _in);
        
        // No bytes left means V1 with every field at its default.
        if (_in.available() == 0)
        {
            setVersion(GruntVersion.V1);
            return;
        }

        int ver = _in.read();
        if(ver == 42)
        {
            // Requires three zero bytes after 42. The || short-circuits at the first nonzero byte
            // and returns without setting a version or any field.
            if (  _in.read() != 0 || _in.read() != 0 || _in.read() != 0 )
            {
                return;
            }
            
            setVersion(GruntVersion.V1);
            // Passing true skips the leading '*' check in innerReadV1, because the header was just
            // read.
            innerReadV1(_in, true);
        }
        else if(ver == 43)
        {
            innerRead(_in);
        }
        else
        {
            // Thrown for any first byte other than 42 or 43.
            throw new RuntimeException("Incompatable grunt version '"+ver+"'");
        }
    }
    
	/**
	 * Each field is read only while bytes remain and shouldReadNext returns READ. RETURN ends
	 * decoding, and the fields that follow keep their defaults.
	 */
	protected void innerRead(GruntInputStream _in) throws IOException
    {
        if(_in.available() != 0)    // deviceID
        {
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    deviceID = PackingUtils.unpackString(_in);
                    break;
                case RETURN: return;
            }
        }
        if(_in.available() != 0)    // platform
        {
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    int platformOrdinal = PackingUtils.unpackInt(_in);
                    // Out-of-range ordinals, e.g. -1 or values().length, become DEFAULT rather
                    // than raising an index error.
                    platform = (platformOrdinal >= 0 && platformOrdinal < Platform.values().length) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                    break;
                case RETURN: return;
            }
        }
        if(_in.available() != 0)    // xPos
        {
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    xPos = PackingUtils.unpackInt(_in);
                    break;
                case RETURN: return;
            }
        }
        if(_in.available() != 0)    // numCoinsUsed
        {
            // This is the final field, so there is no RETURN case: nothing follows it.
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    numCoinsUsed = PackingUtils.unpackInt(_in);
                    break;
            }
        }
    }

    /**
     * Expects an int equal to '*' before every field. A missing or different marker stops the
     * read, the fields after it keep their defaults, and a mismatched marker is still consumed.
     */
    protected void innerReadV1(GruntInputStream _in, boolean alreadyReadHeader) throws IOException
    {
        if (alreadyReadHeader == false && (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*'))
        {
            return;
        }                                           // deviceID
        
        deviceID = PackingUtils.unpackString(_in);
        if (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*')
        {
            return;
        }                                           // platform
        
        int platformOrdinal = PackingUtils.unpackInt(_in);
        platform = (platformOrdinal >= 0 && platformOrdinal < Platform.values().length) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
        if (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*')
        {
            return;
        }                                           // xPos
        
        xPos = PackingUtils.unpackInt(_in);
        if (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*')
        {
            return;
        }                                           // numCoinsUsed
        
        numCoinsUsed = PackingUtils.unpackInt(_in);
    }

    /**
     * Writes tag 16 before each field in innerRead's order. A null platform would fail at
     * ordinal().
     */
    @Override
    public void writeData(GruntOutputStream _out) throws IOException
    {
        // deviceID
        _out.write(16);
        PackingUtils.packString(_out, deviceID);
        // platform
        _out.write(16);
        PackingUtils.packInt(_out, platform.ordinal());
        // xPos
        _out.write(16);
        PackingUtils.packInt(_out, xPos);
        // numCoinsUsed
        _out.write(16);
        PackingUtils.packInt(_out, numCoinsUsed);
    }

    /**
     * Same field order as innerReadV1, each preceded by a '*' int, so the two methods must change
     * together.
     */
    @Override
    public void writeDataV1(GruntOutputStream _out) throws IOException
    {
        // deviceID
        PackingUtils.packInt(_out, '*');
        PackingUtils.packString(_out, deviceID);
        // platform
        PackingUtils.packInt(_out, '*');
        PackingUtils.packInt(_out, platform.ordinal());
        // xPos
        PackingUtils.packInt(_out, '*');
        PackingUtils.packInt(_out, xPos);
        // numCoinsUsed
        PackingUtils.packInt(_out, '*');
        PackingUtils.packInt(_out, numCoinsUsed);
    }

}

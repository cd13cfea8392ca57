/*
 * Carries a coins-used report (device ID, platform, x position, number of coins used) and converts
 * it to and from Grunt streams in two layouts. The reading constructor looks at the first byte to
 * pick innerReadV1, which expects a '*' int before each field, or innerRead, which checks a 16 tag
 * through shouldReadNext before each field. writeData and writeDataV1 emit the four fields in the
 * order their readers consume them. Any field the input does not supply keeps the default set at
 * its declaration.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class CoinsFound extends GruntMessage
{
    public String deviceID = "";
    /**
     * Sent as its ordinal, so reordering or inserting Platform constants changes what every
     * encoded value decodes to.
     */
    public Platform platform = Platform.DEFAULT;
    public Integer xPos = 0;
    public Boolean updateCount = false;
    public Integer numCoinsFound = 0;
    public Integer numCoinsTotal = 0;
    
    private static final String FULL_NAME = "CoinsFound1";
    
    public CoinsFound()
    {
        super(FULL_NAME);
    }
    
    /**
     * The superclass constructor runs on _in first; the byte read next selects the layout.
     */
    public CoinsFound(GruntInputStream _in) throws IOException
    {
        super(FULL_NAME, _in);
        
        // An empty remainder yields a V1 message with every field at its default.
        if (_in.available() == 0)
        {
            setVersion(GruntVersion.V1);
            return;
        }

        // 42 selects the '*'-marker layout and 43 the tagged layout; any other byte value throws.
        int ver = _in.read();
        if(ver == 42)
        {
            // The three bytes after 42 must all be zero. The || stops at the first nonzero byte,
            // so on a mismatch fewer than three are consumed, and the constructor returns without
            // calling setVersion and with all fields at defaults.
            if (  _in.read() != 0 || _in.read() != 0 || _in.read() != 0 )
            {
                return;
            }
            
            setVersion(GruntVersion.V1);
            // true makes innerReadV1 skip its own leading marker check, because the header bytes
            // were already consumed here.
            innerReadV1(_in, true);
        }
        else if(ver == 43)
        {
            // setVersion is not called on this path.
            innerRead(_in);
        }
        else
        {
            throw new RuntimeException("Incompatable grunt version '"+ver+"'");
        }
    }
    
	/**
	 * Fields are read in the order writeData writes them. Each read is gated by available(), so a
	 * shorter payload leaves the trailing fields at their defaults. A RETURN from shouldReadNext
	 * stops reading at that field, and a result matched by neither case reads nothing for that
	 * field and moves on to the next check.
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
                    // An ordinal outside 0..values().length-1, e.g. -1 or one past the last
                    // constant, falls back to DEFAULT instead of throwing.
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
        if(_in.available() != 0)    // updateCount
        {
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    updateCount = PackingUtils.unpackBoolean(_in);
                    break;
                case RETURN: return;
            }
        }
        if(_in.available() != 0)    // numCoinsFound
        {
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    numCoinsFound = PackingUtils.unpackInt(_in);
                    break;
                case RETURN: return;
            }
        }
        if(_in.available() != 0)    // numCoinsTotal
        {
            switch(shouldReadNext(16, _in))
            {
                // This is the last field, so no RETURN case is needed: the method ends either way.
                case READ:
                    numCoinsTotal = PackingUtils.unpackInt(_in);
                    break;
            }
        }
    }

    /**
     * Each field must be preceded by an int equal to '*'. If the stream is empty or the marker
     * differs, the method returns and the remaining fields keep their defaults; a mismatched
     * marker is still consumed.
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
        }                                           // updateCount
        
        updateCount = PackingUtils.unpackBoolean(_in);
        if (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*')
        {
            return;
        }                                           // numCoinsFound
        
        numCoinsFound = PackingUtils.unpackInt(_in);
        if (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*')
        {
            return;
        }                                           // numCoinsTotal
        
        numCoinsTotal = PackingUtils.unpackInt(_in);
    }

    /**
     * Writes the 16 tag that innerRead checks before each field, in innerRead's order. platform
     * must be non-null, since its ordinal is written.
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
        // updateCount
        _out.write(16);
        PackingUtils.packBoolean(_out, updateCount);
        // numCoinsFound
        _out.write(16);
        PackingUtils.packInt(_out, numCoinsFound);
        // numCoinsTotal
        _out.write(16);
        PackingUtils.packInt(_out, numCoinsTotal);
    }

    /**
     * Mirrors innerReadV1 with a '*' int before each field in the same order, so a new field has
     * to be added at the same position in both methods.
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
        // updateCount
        PackingUtils.packInt(_out, '*');
        PackingUtils.packBoolean(_out, updateCount);
        // numCoinsFound
        PackingUtils.packInt(_out, '*');
        PackingUtils.packInt(_out, numCoinsFound);
        // numCoinsTotal
        PackingUtils.packInt(_out, '*');
        PackingUtils.packInt(_out, numCoinsTotal);
    }

}

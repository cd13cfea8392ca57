/*
 * Carries a response holding a session ID, a coin count and an ads flag, and reads and writes it
 * in the same two layouts as CoinsFound and CoinsUsed. The reading constructor picks innerReadV1
 * or innerRead from the first byte. writeData and writeDataV1 emit the three fields in the order
 * those readers expect. Absent fields stay at their declared defaults.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class CoinsResponse extends GruntMessage
{
    public Integer sessionID = 0;
    public Integer coins = 0;
    public Boolean showAds = false;
    
    private static final String FULL_NAME = "CoinsResponse1";
    
    public CoinsResponse()
    {
        super(FULL_NAME);
    }
    
    public CoinsResponse(GruntInputStream _in) throws IOException
    {
        super(FULL_NAME, _in);
        
        // With nothing left after the superclass read, the message is marked V1 and keeps its
        // defaults.
        if (_in.available() == 0)
        {
            setVersion(GruntVersion.V1);
            return;
        }

        // 42 leads to the marker reader, 43 to the tagged reader; anything else throws.
        int ver = _in.read();
        if(ver == 42)
        {
            // Header byte 42 must be followed by three zero bytes. Otherwise the constructor
            // returns early with defaults, and setVersion is never called.
            if (  _in.read() != 0 || _in.read() != 0 || _in.read() != 0 )
            {
                return;
            }
            
            setVersion(GruntVersion.V1);
            // true tells innerReadV1 not to look for a leading marker, since the header was
            // consumed just above.
            innerReadV1(_in, true);
        }
        else if(ver == 43)
        {
            innerRead(_in);
        }
        else
        {
            // An unknown first byte, e.g. 44, aborts construction with an unchecked exception.
            throw new RuntimeException("Incompatable grunt version '"+ver+"'");
        }
    }
    
	/**
	 * Reads three tagged fields. Once available() is 0 or shouldReadNext returns RETURN,
	 * sessionID, coins and showAds keep their defaults from that field onward.
	 */
	protected void innerRead(GruntInputStream _in) throws IOException
    {
        if(_in.available() != 0)    // sessionID
        {
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    sessionID = PackingUtils.unpackInt(_in);
                    break;
                case RETURN: return;
            }
        }
        if(_in.available() != 0)    // coins
        {
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    coins = PackingUtils.unpackInt(_in);
                    break;
                case RETURN: return;
            }
        }
        if(_in.available() != 0)    // showAds
        {
            switch(shouldReadNext(16, _in))
            {
                case READ:
                    showAds = PackingUtils.unpackBoolean(_in);
                    break;
            }
        }
    }

    /**
     * Reads '*'-prefixed fields. When alreadyReadHeader is false, the first marker is read and
     * checked here as well.
     */
    protected void innerReadV1(GruntInputStream _in, boolean alreadyReadHeader) throws IOException
    {
        if (alreadyReadHeader == false && (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*'))
        {
            return;
        }                                           // sessionID
        
        sessionID = PackingUtils.unpackInt(_in);
        if (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*')
        {
            return;
        }                                           // coins
        
        coins = PackingUtils.unpackInt(_in);
        if (_in.available() == 0 || PackingUtils.unpackInt(_in) != '*')
        {
            return;
        }                                           // showAds
        
        showAds = PackingUtils.unpackBoolean(_in);
    }

    /**
     * Each value follows the 16 tag that innerRead checks. All three fields are written even when
     * they still hold their defaults.
     */
    @Override
    public void writeData(GruntOutputStream _out) throws IOException
    {
        // sessionID
        _out.write(16);
        PackingUtils.packInt(_out, sessionID);
        // coins
        _out.write(16);
        PackingUtils.packInt(_out, coins);
        // showAds
        _out.write(16);
        PackingUtils.packBoolean(_out, showAds);
    }

    /**
     * Field order and '*' markers must match innerReadV1, or values land in the wrong fields.
     */
    @Override
    public void writeDataV1(GruntOutputStream _out) throws IOException
    {
        // sessionID
        PackingUtils.packInt(_out, '*');
        PackingUtils.packInt(_out, sessionID);
        // coins
        PackingUtils.packInt(_out, '*');
        PackingUtils.packInt(_out, coins);
        // showAds
        PackingUtils.packInt(_out, '*');
        PackingUtils.packBoolean(_out, showAds);
    }

}

/*
 * Base class for protocol messages, holding the full name, message number, response number and
 * wire version. writeAll writes the name and both numbers, then either the V1 body alone or the V2
 * version byte followed by the V2 body. The stream constructor reads only the two numbers, and the
 * name comes from the subclass argument. Subclass parsers use a one-slot pushback buffer for meta
 * tags: shouldReadNext reads tags through readNextMetaTag and can return one tag with
 * rollBackMetaTag for the next read.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The basic class of the Grunt protocol. Message types extend this class.
 */
public abstract class GruntMessage  {
    private final String fullName;
    private int messageNumber;
    /**
     * Set from another message by setAsReplyTo; the message's own number is left unchanged.
     */
    private int responseMessageNumber;
    private GruntVersion version;
    /**
     * Created lazily by setListener, so getCallbackRouter returns null until a listener is
     * registered.
     */
    private BasicMessageRouter router;
    /**
     * -1 means the slot is empty; any other value is returned by the next readNextMetaTag instead
     * of a stream byte.
     */
    private int storedMetaTag;

    protected GruntMessage(String fullName) {
        // Defaults to V2, so writeAll emits the version byte unless setVersion(V1) is called.
        this.version = GruntVersion.V2;
        this.storedMetaTag = -1;
        this.fullName = fullName;
    }

    protected GruntMessage(String fullName, GruntInputStream istream) throws IOException {
        this(fullName);
        this.messageNumber = PackingUtils.unpackInt(istream);
        this.responseMessageNumber = PackingUtils.unpackInt(istream);
    }

    public abstract void writeData(GruntOutputStream ostream) throws IOException;

    public abstract void writeDataV1(GruntOutputStream ostream) throws IOException;

    public void writeAll(GruntOutputStream ostream) throws IOException {
        PackingUtils.packString(ostream, this.fullName);
        PackingUtils.packInt(ostream, this.messageNumber);
        PackingUtils.packInt(ostream, this.responseMessageNumber);

        // V1 output has no version byte after the numbers.
        if (this.version == GruntVersion.V1) {
            this.writeDataV1(ostream);
        } else {
            ostream.write(GruntVersion.V2.getConstant());
            this.writeData(ostream);
        }

    }

    public void setListener(Class messageType, GruntListener listener) {
        if (this.router == null) {
            this.router = new BasicMessageRouter();
        }

        this.router.setListener(messageType, listener);
    }

    protected BasicMessageRouter getCallbackRouter() {
        return this.router;
    }

    public int getMessageNumber() {
        return this.messageNumber;
    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public int getResponseMessageNumber() {
        return this.responseMessageNumber;
    }

    public void setResponseMessageNumber(int responseMessageNumber) {
        this.responseMessageNumber = responseMessageNumber;
    }

    public void setAsReplyTo(GruntMessage msg) {
        this.responseMessageNumber = msg.messageNumber;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setVersion(GruntVersion version) {
        this.version = version;
    }

    public GruntVersion getVersion() {
        return this.version;
    }

    /**
     * At end of stream istream.read() returns -1, which shouldReadNext treats as an unrecognized
     * tag and throws.
     */
    protected int readNextMetaTag(InputStream istream) throws IOException {
        int next = 0;

        if (this.storedMetaTag != -1) {
            next = this.storedMetaTag;
            this.storedMetaTag = -1;
        } else {
            next = istream.read();
        }

        return next;
    }

    /**
     * Only one tag can be held, so a second rollback before the first is read throws.
     */
    protected void rollBackMetaTag(int metaTag) {
        if (this.storedMetaTag != -1) {
            throw new IllegalStateException("Internal Error: previously rolled back meta tag has not been read yet.");
        } else {
            this.storedMetaTag = metaTag;
        }
    }

    /**
     * Decides whether the next field of the given wire type is present. The next tag is always
     * consumed first, even when fieldWireType itself is invalid. For fieldWireType 16 or 32 a next
     * tag of 16 gives READ and 32 gives SKIP; tag 33 gives SKIP for 32 but makes 16 read another
     * tag. For fieldWireType 33 every valid tag gives SKIP.
     */
    protected ReadAction shouldReadNext(int fieldWireType, InputStream istream) throws IOException {
        int nextWireType = this.readNextMetaTag(istream);
        ReadAction retVal;
        switch(fieldWireType) {
            case 16:
                switch(nextWireType) {
                    case 16:
                        retVal = ReadAction.READ;
                        break;
                    case 32:
                        retVal = ReadAction.SKIP;
                        break;
                    case 33:
                        // Repeats until a tag other than 33 appears; for example, with tags 33,
                        // 33, 16 it consumes all three and returns READ.
                        retVal = this.shouldReadNext(fieldWireType, istream);
                        break;
                    default:
                        throw new IllegalStateException("Unrecoginzed meta tag for this context \'" + nextWireType + "\'");
                }
                break;
            case 32:
                switch(nextWireType) {
                    case 16:
                        retVal = ReadAction.READ;
                        break;
                    case 32:
                        retVal = ReadAction.SKIP;
                        break;
                    case 33:
                        retVal = ReadAction.SKIP;
                        break;
                    default:
                        throw new IllegalStateException("Unrecoginzed meta tag for this context \'" + nextWireType + "\'");
                }
                break;
            case 33:
                switch(nextWireType) {
                    case 16:
                        // Pushes the 16 back, so a following shouldReadNext(16) gets it from the
                        // slot and returns READ without reading the stream.
                        this.rollBackMetaTag(nextWireType);
                        retVal = ReadAction.SKIP;
                        break;
                    case 32:
                        retVal = ReadAction.SKIP;
                        break;
                    case 33:
                        retVal = ReadAction.SKIP;
                        break;
                    default:
                        throw new IllegalStateException("Unrecoginzed meta tag for this context \'" + nextWireType + "\'");
                }
                break;
            default:
                throw new IllegalStateException("Internal Error: Invalid field tag \'" + fieldWireType + "\'");
        }

        return retVal;
    }
}

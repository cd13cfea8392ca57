/*
 * Carries an error message and an ErrorType and turns them into bytes and back, either in the
 * tagged layout (innerRead/writeData, a 16 before each field) or the V1 layout
 * (innerReadV1/writeDataV1, packInt(42) before each field), chosen by the constructor from the
 * first byte.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class ErrorResponse extends GruntMessage {
	private static final String FULL_NAME = "ErrorResponse1";
	
	public String errorMessage = "";
	public ErrorType errorType = ErrorType.DEFAULT;
	
	public ErrorResponse() {
		super(FULL_NAME);
	}
	
	/**
	 * Empty input yields V1 defaults; 42 followed by three zero bytes reads V1 with its first
	 * marker already consumed; 43 reads the tagged layout; anything else throws.
	 */
	public ErrorResponse(GruntInputStream in) throws IOException {
		super(FULL_NAME, in);
		if (in.available() == 0) {
			this.setVersion(GruntVersion.V1);
			return;
		}
		
		int version = in.read();
		if (version == 42) {
			if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
				this.setVersion(GruntVersion.V1);
				innerReadV1(in, true);
				return;
			}
		} else if (version == 43) {
			innerRead(in);
		} else throw new RuntimeException("Incompatable grunt version '" + version + "'");
	}
	
	
	protected void innerRead(GruntInputStream in) throws IOException {
		
		if (in.available() == 0) return;
		
		switch (shouldReadNext(16, in)) {
		case READ: errorMessage = PackingUtils.unpackString(in); break;
		case RETURN: return;
		default: break;
		}
		
		
		if (in.available() == 0) return;
		
		switch (shouldReadNext(16, in)) {
		case READ: {
			int errorTypeOrdinal = PackingUtils.unpackInt(in);
			// The ordinal is bounds-checked against ErrorType, so 1 maps to RETRY while 2 or -1
			// fall back to DEFAULT.
			errorType = errorTypeOrdinal >= 0 && errorTypeOrdinal < ErrorType.values().length ? ErrorType.values()[errorTypeOrdinal] : ErrorType.DEFAULT;
			break; }
		default: break;
		}
		
		
		
	}
	
	protected void innerReadV1(GruntInputStream in, boolean alreadyReadHeader) throws IOException {
		
		// Stops without error at end of input or a missing marker, keeping defaults for later
		// fields.
		if (!alreadyReadHeader && (in.available() == 0 || PackingUtils.unpackInt(in) != 42)) return;
		
		errorMessage = PackingUtils.unpackString(in);
		
		if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) return;
		
		int errorTypeOrdinal = PackingUtils.unpackInt(in);
		errorType = errorTypeOrdinal >= 0 && errorTypeOrdinal < ErrorType.values().length ? ErrorType.values()[errorTypeOrdinal] : ErrorType.DEFAULT;
		
		
	}
	
	@Override
	public void writeData(GruntOutputStream out) throws IOException {
		
		// Field order here must match innerRead: message first, then the type ordinal.
		out.write(16);
		PackingUtils.packString(out, errorMessage);
		out.write(16);
		PackingUtils.packInt(out, errorType.ordinal());
		
	}
	
	@Override
	public void writeDataV1(GruntOutputStream out) throws IOException {
		
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, errorMessage);
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, errorType.ordinal());
		
	}
	
	
	
	}

/*
 * Holds one error report, a device id, platform, time and string-to-string map, and turns it into
 * bytes and back in two layouts chosen by the stream constructor from the first byte. The tagged
 * layout, read by innerRead and written by writeData, puts 16 before each field; the V1 layout,
 * read by innerReadV1 and written by writeDataV1, puts packInt(42) before each field. Either
 * reader stops at end of input, so fields not yet reached keep their initial values.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ErrorReport extends GruntMessage {
	private static final String FULL_NAME = "ErrorReport1";
	
	public String deviceID = "";
	public Platform platform = Platform.DEFAULT;
	public Date errorTime = new Date(0);
	public Map reportData = new HashMap(0);
	
	public ErrorReport() {
		super(FULL_NAME);
	}
	
	/**
	 * Empty input gives a V1 message with initial values. A first byte of 42 with three 0 bytes
	 * after it selects V1, and because that prefix is already consumed, innerReadV1 is told to
	 * skip its first marker check; 43 selects the tagged reader; any other first byte throws.
	 */
	public ErrorReport(GruntInputStream in) throws IOException {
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
	
	
	/**
	 * Before each field, an empty stream ends reading, then shouldReadNext(16, in) decides: READ
	 * decodes the field, RETURN stops, and any other result moves on without decoding.
	 */
	protected void innerRead(GruntInputStream in) throws IOException {
		
		if (in.available() == 0) return;
		
		switch (shouldReadNext(16, in)) {
		case READ: deviceID = PackingUtils.unpackString(in); break;
		case RETURN: return;
		default: break;
		}
		
		
		if (in.available() == 0) return;
		
		switch (shouldReadNext(16, in)) {
		case READ: {
			int platformOrdinal = PackingUtils.unpackInt(in);
			// An ordinal outside Platform.values(), such as -1, falls back to DEFAULT instead of
			// throwing.
			platform = platformOrdinal >= 0 && platformOrdinal < Platform.values().length ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
			break; }
		case RETURN: return;
		default: break;
		}
		
		
		if (in.available() == 0) return;
		
		switch (shouldReadNext(16, in)) {
		case READ: errorTime = new Date(PackingUtils.unpackLong(in)); break;
		case RETURN: return;
		default: break;
		}
		
		
		if (in.available() == 0) return;
		
		switch (shouldReadNext(16, in)) {
		case READ: {
			// The map comes as a size, then that many keys, then that many values, paired by
			// index: {a=1, b=2} arrives as 2, a, b, 1, 2. The outer lists hold a single group at
			// index 0.
			List mapSizes = new ArrayList();
			reportData = new HashMap(0);
			mapSizes.add(PackingUtils.unpackInt(in));
			List stringGroupsForMap = new ArrayList();
			stringGroupsForMap.add(new ArrayList());
			int mapSize = ((Integer)mapSizes.get(0)).intValue();
			for (int i = 0; i < mapSize; i++) {
				String str = PackingUtils.unpackString(in);
				((List)stringGroupsForMap.get(0)).add(str);
			}
			List subGroupStringsForMap = new ArrayList();
			subGroupStringsForMap.add(new ArrayList());
			mapSize = ((Integer)mapSizes.get(0)).intValue();
			for (int i = 0; i < mapSize; i++) {
				String str = PackingUtils.unpackString(in);
				((List)subGroupStringsForMap.get(0)).add(str);
			}
			List mapKeysUnpacking = (List)stringGroupsForMap.get(0);
			List mapValsUnpacking = (List)subGroupStringsForMap.get(0);
			mapSize = ((Integer)mapSizes.get(0)).intValue();
			for (int j = 0; j < mapSize; j++) {
				Object key = mapKeysUnpacking.get(j);
				Object val = mapValsUnpacking.get(j);
				reportData.put(key, val);
			}
			break; }
		default: break;
		}
		
		
		
	}
	
	/**
	 * Every field needs a preceding packInt(42) marker, except the first when alreadyReadHeader
	 * says the caller consumed it; a different value or empty input stops reading and keeps the
	 * remaining initial values. ErrorReports passes false, so each nested report checks its own
	 * leading marker.
	 */
	protected void innerReadV1(GruntInputStream in, boolean alreadyReadHeader) throws IOException {
		
		if (!alreadyReadHeader && (in.available() == 0 || PackingUtils.unpackInt(in) != 42)) return;
		
		deviceID = PackingUtils.unpackString(in);
		
		if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) return;
		
		int platformOrdinal = PackingUtils.unpackInt(in);
		platform = platformOrdinal >= 0 && platformOrdinal < Platform.values().length ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
		
		if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) return;
		
		errorTime = new Date(PackingUtils.unpackLong(in));
		
		if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) return;
		
		int reportDataKeySize = PackingUtils.unpackInt(in);
		// A negative count, or one larger than available() reports, is rejected before it sizes
		// the HashMap; the entries that follow alternate key, value.
		if (reportDataKeySize < 0 || reportDataKeySize > in.available()) {
			throw new IOException("Invalid reportData size " + reportDataKeySize);
		}
		reportData = new HashMap(reportDataKeySize);
		for (int i = 0; i < reportDataKeySize; i++ ) {
			Object key = PackingUtils.unpackString(in);
			Object val = PackingUtils.unpackString(in);
			reportData.put(key, val);
		}
		
		
	}
	
	@Override
	public void writeData(GruntOutputStream out) throws IOException {
		
		// Fields go out in the order innerRead expects, each after the 16 tag it checks.
		out.write(16);
		PackingUtils.packString(out, deviceID);
		out.write(16);
		PackingUtils.packInt(out, platform.ordinal());
		out.write(16);
		PackingUtils.packLong(out, errorTime.getTime());
		out.write(16);
		PackingUtils.packInt(out, reportData.size());
		// keys are written first, then the values in the same key order
		Map reportDataVals = new HashMap();
		// Recording keys as they are written lets the value loop replay the same order, because
		// the reader pairs the nth key with the nth value.
		reportDataVals.put(reportData, new ArrayList());
		for (Object reportDataKey : reportData.keySet()) {
			// Keys and values are cast to String, so any other type in reportData throws
			// ClassCastException.
			PackingUtils.packString(out, (String) reportDataKey);
			((List)reportDataVals.get(reportData)).add((String) reportDataKey);
		}
		for (Object key : (List)reportDataVals.get(reportData)) {
			PackingUtils.packString(out, (String) reportData.get(key));
		}
		
	}
	
	@Override
	public void writeDataV1(GruntOutputStream out) throws IOException {
		
		// Mirrors innerReadV1: a 42 marker before each of the four fields, then each entry as key
		// followed by value.
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, deviceID);
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, platform.ordinal());
		PackingUtils.packInt(out, 42);
		PackingUtils.packLong(out, errorTime.getTime());
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, reportData.size());
		Iterator iterError = reportData.entrySet().iterator();
		while(iterError.hasNext()) {
			Map.Entry entry = (Map.Entry) iterError.next();
			PackingUtils.packString(out, (String) entry.getKey());
			PackingUtils.packString(out, (String) entry.getValue());
		}
		
	}
	
	
	
	}

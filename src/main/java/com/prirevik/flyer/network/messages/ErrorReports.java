/*
 * Carries a list of ErrorReport objects and turns it into bytes and back in the same two layouts
 * as ErrorReport. The tagged layout is column-wise: writeData emits the count, then every report's
 * device id, then every platform, every time, every map size, every key and finally every value.
 * innerRead creates that many empty reports before filling them one column at a time. The V1
 * layout instead writes the count and then each report whole through ErrorReport's own V1 methods.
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
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ErrorReports extends GruntMessage {
	private static final String FULL_NAME = "ErrorReports1";
	
	/**
	 * Elements are cast to ErrorReport when written, so only ErrorReport instances may be stored.
	 */
	public List errorReports = new ArrayList(0);
	
	public ErrorReports() {
		super(FULL_NAME);
	}
	
	/**
	 * Same version selection as ErrorReport: empty input gives an empty V1 list, 42 plus three
	 * zero bytes selects V1, 43 selects the tagged layout, and other values throw.
	 */
	public ErrorReports(GruntInputStream in) throws IOException {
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
		case READ: {
			// The whole column block sits inside a group, matching enterGroup and exitGroup in
			// writeData; each early end of input exits the group before breaking out.
			in.enterGroup();
			int numPackets = PackingUtils.unpackInt(in);
			// The count is checked against available() before it sizes the list, and it fixes how
			// many values each later column loop reads.
			if (numPackets < 0 || numPackets > in.available()) {
				throw new IOException("Invalid errorReports size " + numPackets);
			}
			errorReports = new ArrayList(numPackets);
			// Empty reports are created up front so every column loop can fill them in list order;
			// a column that is skipped leaves that field at the ErrorReport initial value.
			for (int i = 0; i < numPackets; i++) {
				ErrorReport packet = new ErrorReport();
				errorReports.add(packet);
			}
			if (in.available() == 0) { in.exitGroup(); break; }
			
			switch (shouldReadNext(16, in)) {
			case READ: {
				for (Object o : errorReports) {
					ErrorReport packet = (ErrorReport)o;
					packet.deviceID = PackingUtils.unpackString(in);
				}
				break; }
			case RETURN: return;
			default: break;
			}
			if (in.available() == 0) { in.exitGroup(); break; }
			
			switch (shouldReadNext(16, in)) {
			case READ: {
				for (Object o : errorReports) {
					int platformOrdinal = PackingUtils.unpackInt(in);
					ErrorReport packet = (ErrorReport)o;
					packet.platform = platformOrdinal >= 0 && platformOrdinal < Platform.values().length ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
				}
				break; }
			case RETURN: return;
			default: break;
			}
			if (in.available() == 0) { in.exitGroup(); break; }
			
			switch (shouldReadNext(16, in)) {
			case READ: {
				for (Object o : errorReports) {
					ErrorReport packet = (ErrorReport)o;
					packet.errorTime = new Date(PackingUtils.unpackLong(in));
				}
				break; }
			case RETURN: return;
			default: break;
			}
			if (in.available() == 0) { in.exitGroup(); break; }
			
			switch (shouldReadNext(16, in)) {
			case READ: {
				List mapSizes = new ArrayList();
				for (Object o : errorReports) {
					ErrorReport packet = (ErrorReport)o; packet.reportData = new HashMap(0);
					mapSizes.add(PackingUtils.unpackInt(in));
				}
				List stringGroupsForMap = new ArrayList();
				int reportIndex = 0;
				for (Object o : errorReports) {
					stringGroupsForMap.add(new ArrayList());
					// numPackets is reused here as this report's map size while the loops still
					// walk the report list. Example: two reports with map sizes 1 and 2 take 1
					// key, then 2 keys, from one run of three keys, and likewise for values.
					numPackets = ((Integer)mapSizes.get(reportIndex)).intValue();
					for (int i = 0; i < numPackets; i++) {
						String str = PackingUtils.unpackString(in);
						((List)stringGroupsForMap.get(reportIndex)).add(str);
					}
					reportIndex++;
				}
				List subGroupStringsForMap = new ArrayList();
				reportIndex = 0;
				for (Object o : errorReports) {
					subGroupStringsForMap.add(new ArrayList());
					numPackets = ((Integer)mapSizes.get(reportIndex)).intValue();
					for (int i = 0; i < numPackets; i++) {
						String str = PackingUtils.unpackString(in);
						((List)subGroupStringsForMap.get(reportIndex)).add(str);
					}
					reportIndex++;
				}
				reportIndex = 0;
				// Each report's nth key is paired with the nth value from its own group.
				for (Object o : errorReports) {
					ErrorReport packet = (ErrorReport)o;
					List mapKeysUnpacking = (List)stringGroupsForMap.get(reportIndex);
					List mapValsUnpacking = (List)subGroupStringsForMap.get(reportIndex);
					numPackets = ((Integer)mapSizes.get(reportIndex)).intValue();
					for (int j = 0; j < numPackets; j++) {
						Object key = mapKeysUnpacking.get(j);
						Object val = mapValsUnpacking.get(j);
						packet.reportData.put(key, val);
					}
					reportIndex++;
				}
				break; }
			case RETURN: return;
			default: break;
			}
			
			in.exitGroup();
			break; }
		default: break;
		}
		
		
		
	}
	
	/**
	 * V1 has one marker before the count, then each report in full starting with its own 42
	 * marker, hence innerReadV1(in, false) for every element.
	 */
	protected void innerReadV1(GruntInputStream in, boolean alreadyReadHeader) throws IOException {
		
		if (!alreadyReadHeader && (in.available() == 0 || PackingUtils.unpackInt(in) != 42)) return;
		int errorReportsKeySize = PackingUtils.unpackInt(in);
		if (errorReportsKeySize < 0 || errorReportsKeySize > in.available()) {
			throw new IOException("Invalid errorReports size " + errorReportsKeySize);
		}
		errorReports = new ArrayList(errorReportsKeySize);
		for (int i = 0; i < errorReportsKeySize; i++) {
			ErrorReport anErrorReport = new ErrorReport();
			anErrorReport.innerReadV1(in, false);
			errorReports.add(anErrorReport);
		}
		
	}
	
	@Override
	public void writeData(GruntOutputStream out) throws IOException {
		
		out.write(16);
		out.enterGroup();
		// The count goes right after the group starts and before any column tag, which is where
		// innerRead reads it.
		PackingUtils.packInt(out, errorReports.size());
		out.write(16);
		for (Object errorReportsKey : errorReports) {
			ErrorReport anErrorReport = (ErrorReport)errorReportsKey;
			PackingUtils.packString(out, anErrorReport.deviceID);
		}
		out.write(16);
		for (Object anErrorReportsKey : errorReports) {
			ErrorReport anErrorReport = (ErrorReport)anErrorReportsKey;
			PackingUtils.packInt(out, anErrorReport.platform.ordinal());
		}
		out.write(16);
		for (Object errorReportsKey : errorReports) {
			ErrorReport anErrorReport = (ErrorReport)errorReportsKey;
			PackingUtils.packLong(out, anErrorReport.errorTime.getTime());
		}
		out.write(16);
		for (Object errorReportsKey : errorReports) {
			ErrorReport anErrorReport = (ErrorReport)errorReportsKey;
			PackingUtils.packInt(out, anErrorReport.reportData.size());
		}
		// all keys of every report are written first, then all values in the same order
		Map reportDataVals = new IdentityHashMap();
		for (Object errorReportsKey : errorReports) {
			ErrorReport anErrorReport = (ErrorReport)errorReportsKey;
			reportDataVals.put(anErrorReport.reportData, new ArrayList());
			for (Object reportDataKey : anErrorReport.reportData.keySet()) {
				PackingUtils.packString(out, (String) reportDataKey);
				((List)reportDataVals.get(anErrorReport.reportData)).add((String) reportDataKey);
			}
		}
		for (Object errorReportsKey : errorReports) {
			ErrorReport anErrorReport = (ErrorReport)errorReportsKey;
			for (Object key : (List)reportDataVals.get(anErrorReport.reportData)) {
				PackingUtils.packString(out, (String) anErrorReport.reportData.get(key));
			}
		}
		out.exitGroup();
		
	}
	
	@Override
	public void writeDataV1(GruntOutputStream out) throws IOException {
		
		// Matches innerReadV1: marker and count, then each report's own V1 encoding including its
		// leading marker.
		PackingUtils.packInt(out, 42); PackingUtils.packInt(out, errorReports.size());
		for (Object anErrorReportsKey : errorReports) {
			ErrorReport anErrorReport = (ErrorReport)anErrorReportsKey; anErrorReport.writeDataV1(out);
		}
		
	}
	
	
	
	}

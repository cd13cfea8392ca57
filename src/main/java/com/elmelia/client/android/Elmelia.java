/*
 * Builds signed ad-server request URLs and manages ad files in one subfolder of the app cache
 * directory. A URL template holds bracketed placeholders. createInitReplaceMap and
 * createFinalReplaceMap map regex-escaped placeholder patterns to values, and replaceVars
 * substitutes them. signUrl has to run last, because it hashes the already-substituted query into
 * the [vdo_sign] slot. The file helpers all resolve names against the same cache subfolder, so a
 * name written through getFileOutputStream can be read, moved or deleted by the others. Mutable
 * settings live in static AtomicIntegers shared across threads, and VLog filters output by one
 * static level.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared constants and static helpers for building ad server URLs and
 * handling the ad cache files.
 */
final class Elmelia {
	static final long AD_FETCH_COOLDOWN_PERIOD_SEC = 600L;
	static final long AD_MAX_CACHED = 3L;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; the trailing L makes the product a long.
	 */
	static final long AD_LENGTH_MAX_BYTES = 5 * 1024 * 1024L;
	/**
	 * 604800 seconds is seven days.
	 */
	static final long PRECACHE_TIME_LIMIT_SEC = 604800L;
	static final long MAX_LOADING_MSEC = 2000L;
	static final long PLIST_FETCH_PERIOD_MINIMUM_SEC = 60L;
	/**
	 * 2678400 seconds is 31 days; the int default below, 600, is ten minutes.
	 */
	static final long PLIST_VALID_DUR_SEC_MAX = 2678400L;
	static final int PLIST_VALID_DUR_SEC_DEFAULT = 600;
	static final String PARTIAL_FILE_NAME = "vdo_298379dks_partial";
	/**
	 * Only the text between '?' and '&t=' is signed, and [vdo_sign] has to stay in place until
	 * signUrl fills it.
	 */
	static final String PLAYLIST_URL = "http://serve.vdopia.com/adserver/iphone.php?ver=[vdo_ver]&di=[vdo_di]&ak=[vdo_ak]&nt=[vdo_nt]&dt=[vdo_dt]&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]&du=[vdo_du]&rf=1&os=[vdo_os]&t=[vdo_sign]";
	static final String PLAYLIST_VER = "2_8_A";
	/**
	 * Each key is a regular expression with escaped brackets because replaceVars passes it to
	 * String.replaceAll; an unescaped '[' would open a character class instead of matching the
	 * literal bracket.
	 */
	static final String REPLACE_STR_KEY_VER = "\\[vdo_ver\\]";
	static final String REPLACE_STR_KEY_DEVID = "\\[vdo_di\\]";
	static final String REPLACE_STR_KEY_AK = "\\[vdo_ak\\]";
	static final String REPLACE_STR_KEY_TS = "\\[vdo_ts\\]";
	static final String REPLACE_STR_KEY_DEVTYPE = "\\[vdo_dt\\]";
	static final String REPLACE_STR_KEY_ADTYPE = "\\[vdo_at\\]";
	static final String REPLACE_STR_KEY_NT = "\\[vdo_nt\\]";
	static final String REPLACE_STR_KEY_ST = "\\[vdo_st\\]";
	static final String REPLACE_STR_KEY_DUR = "\\[vdo_du\\]";
	static final String REPLACE_STR_KEY_CID = "\\[vdo_ci\\]";
	static final String REPLACE_STR_KEY_ADID = "\\[vdo_ai\\]";
	static final String REPLACE_STR_KEY_CHID = "\\[vdo_chi\\]";
	static final String REPLACE_STR_KEY_OS = "\\[vdo_os\\]";
	static final String REPLACE_STR_KEY_MEAS = "\\[vdo_measure\\]";
	static final int ONLINE_AD_WAIT_PERIOD_SEC = 0;
	static final int BANNER_AD_DURATION = 30;
	static final String REPLACE_STR_KEY_SIGN = "\\[vdo_sign\\]";
	static final String STR_BUTTON_SKIP_BEFORE_PREAPP = "Loading app ...";
	static final String STR_BUTTON_SKIP_BEFORE_INAPP = "";
	static final String STR_BUTTON_SKIP_AFTER = "Skip";
	static final String STR_BUTTON_LEARN_MORE = "Learn more";
	static final String STR_BUTTON_ELMELIA = "Ads by iElmelia";
	static String CHSETTINGS_SKIPAS = "skipas";
	static String CHSETTINGS_CHID = "channelid";
	static String CHSETTINGS_MAXCACHED_DICT = "maxcached";
	/**
	 * Starting values are 5 skip seconds, channel id -1 and ad duration 30; AtomicInteger lets
	 * threads read and update them without locks.
	 */
	static AtomicInteger skipSecs = new AtomicInteger(5);
	static AtomicInteger chId = new AtomicInteger(-1);
	static AtomicInteger adDuration = new AtomicInteger(BANNER_AD_DURATION);
	static boolean initialized = false;
	/**
	 * createInitReplaceMap copies the value held at call time into [vdo_di], so a new value only
	 * affects maps built after it is assigned.
	 */
	static String devId = "noinit";
	final private static String LOG = "VDO";
	static String VDO_DIR_NAME = "vdo_239vhqeqf";
	/**
	 * Computed once at class initialization, so a later change to VDO_DIR_NAME does not change
	 * this prefix.
	 */
	static String AD_FILE_PREFIX = VDO_DIR_NAME + "_";

	/**
	 * Produces a short log tag: empty for null, the string itself for a String, otherwise the
	 * class name after the last dot. For example, a VDOWebActivity instance gives
	 * "VDOWebActivity", and a nested class keeps its "Outer$Inner" form.
	 */
	static String getName(Object obj) {
		String name = "";
		if (obj == null) {
			name = "";
		} else if (obj instanceof String) {
			name = (String) obj;
		} else {
			name = obj.getClass().getName();
			int ix = name.lastIndexOf('.');
			if (ix >= 0) {
				name = name.substring(ix + 1);
			}
		}
		return name;
	}

	static String getExceptionStack(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// Closing the PrintWriter flushes the trace into the StringWriter before it is read.
		pw.close();
		return sw.toString();
	}

	/**
	 * Runs each entry as a regex replacement over the whole string, so placeholders with no entry
	 * stay untouched; that is how [vdo_sign] survives for signUrl. Values are Matcher replacement
	 * strings, so '$' or '\' in a value is treated specially. HashMap order is unspecified, so the
	 * result is order-independent only while no value contains another key's placeholder.
	 */
	static String replaceVars(String s, Map<String, String> map) {
		Iterator<String> iter = map.keySet().iterator();
		String rtnStr = s;
		for (; iter.hasNext();) {
			String key = iter.next();
			String val = map.get(key);
			rtnStr = rtnStr.replaceAll(key, val);
		}
		// VLog.x discards its message, so this trace writes nothing.
		Elmelia.VLog.x("Elmelia", s + " converted to " + rtnStr);
		return rtnStr;
	}

	/**
	 * Fills the fields that need no Context: version, app key, the given ids and ad type, device
	 * id, and a URL-encoded device type, e.g. model "Model X" becomes "A_Model+X".
	 */
	static Map<String, String> createInitReplaceMap(String cId, String adId, Elmelia.AdType adType, String vdokey) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(REPLACE_STR_KEY_VER, PLAYLIST_VER);
		map.put(REPLACE_STR_KEY_AK, vdokey);
		map.put(REPLACE_STR_KEY_CID, cId);
		map.put(REPLACE_STR_KEY_ADID, adId);
		try {
			// Java guarantees UTF-8 support, so the catch should not run; if it did, [vdo_dt]
			// would have no entry and remain literally in the URL.
			map.put(REPLACE_STR_KEY_DEVTYPE, URLEncoder.encode("A_" + Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException ignore) {
		}
		map.put(REPLACE_STR_KEY_DEVID, devId);
		map.put(REPLACE_STR_KEY_ADTYPE, adType.toString());

		return map;
	}

	/**
	 * Adds the Context-dependent fields to the base map: network type, start time, seconds since
	 * start and OS release.
	 */
	static Map<String, String> createInitReplaceMap(String cId, String adId, Elmelia.AdType adType, String vdokey, Context context) {
		Map<String, String> map = createInitReplaceMap(cId, adId, adType, vdokey);
		ConnectivityManager connectivityManager;
		String networkType;
		NetworkInfo wifiInfo, mobNetInfo;
		// Wi-Fi wins when both networks are available. Any exception, such as a missing
		// network-state permission or a null NetworkInfo on a device without that radio, yields
		// "unknown".
		try {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifiInfo.isAvailable())
				networkType = "wifi";
			else if (mobNetInfo.isAvailable())
				networkType = "carrier";
			else
				networkType = "unknown";
		} catch (Exception ex) {
			Elmelia.VLog.d("ELMELIA", "No permission to access network state");
			networkType = "unknown";
		}
		Elmelia.VLog.d("ELMELIA", Build.VERSION.RELEASE);
		Elmelia.VLog.d("ELMELIA", "network type = " + networkType);
		Elmelia.VLog.d("ELMELIA", "StartTime = " + VDO.getStartTimeSec(context));
		long currTime = System.currentTimeMillis() / 1000;
		long startTime = VDO.getStartTimeSec(context);
		long duration = currTime - startTime;
		Elmelia.VLog.d("ELMELIA", "Duration " + duration);
		map.put(REPLACE_STR_KEY_NT, networkType);
		map.put(REPLACE_STR_KEY_ST, "" + VDO.getStartTimeSec(context));
		// The stored duration is taken here, e.g. start time 1000 and current time 1600 give
		// du=600.
		currTime = System.currentTimeMillis() / 1000;
		startTime = VDO.getStartTimeSec(context);
		duration = currTime - startTime;
		map.put(REPLACE_STR_KEY_DUR, "" + duration);
		map.put(REPLACE_STR_KEY_OS, Build.VERSION.RELEASE);
		return map;
	}

	/**
	 * A non-negative adDur becomes its decimal text and a negative one becomes "na" (15 → "15", -1
	 * → "na"); [vdo_ts] gets the current time in whole seconds.
	 */
	static Map<String, String> createFinalReplaceMap(int adDur) {
		String adDurStr = adDur >= 0 ? new Integer(adDur).toString() : "na";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(REPLACE_STR_KEY_DUR, adDurStr);
		map.put(REPLACE_STR_KEY_TS, new Long(System.currentTimeMillis() / 1000).toString());
		return map;
	}

	/**
	 * Calling again on the same map overwrites the previous [vdo_measure], e.g. TrackerType.ato
	 * gives "ato".
	 */
	static void updateReplaceMap(Map<String, String> map, Elmelia.TrackerType type) {
		map.put(REPLACE_STR_KEY_MEAS, type.toString());
	}

	static void beginSession(Context context, String vdokey) {

	}

	static void endSession(Context context, String vdokey) {

	}

	/**
	 * Hashes the query text between '?' and '&t=', plus a fixed suffix, with MD5 and writes the
	 * lowercase hex into the first [vdo_sign]; e.g. "...?a=1&t=[vdo_sign]" signs "a=1" plus the
	 * suffix. If '&t=' is absent or comes before '?', or hashing fails, the placeholder becomes an
	 * empty string. getBytes uses the platform default charset.
	 */
	static String signUrl(String url) {
		int sofs = url.indexOf('?') + 1;
		int eofs = url.indexOf("&t=");
		String subStr = "", md5 = "";
		if (sofs < 0 || sofs >= url.length() || eofs <= sofs || eofs >= url.length()) {
			md5 = "";
		} else {
			try {
				subStr = url.substring(sofs, eofs) + "test string to check logging";

				MessageDigest digest = MessageDigest.getInstance("MD5");
				md5 = convertDigest(digest.digest(subStr.getBytes()));
				Elmelia.VLog.x("Elmelia:signTrk", "substr:" + subStr + ". md5:" + md5 + ". str:" + url);
			} catch (Exception e) {
				Elmelia.VLog.i("Elmelia", "Exception while creating digest");
			}
		}
		return url.replaceFirst(REPLACE_STR_KEY_SIGN, md5);
	}

	/**
	 * Returns null instead of throwing when the file is missing or cannot be opened; the caller
	 * owns the stream and must close it.
	 */
	static FileInputStream getFileInputStream(Context context, String filename) {
		File cacheDir = new File(context.getCacheDir(), VDO_DIR_NAME);
		File f = new File(cacheDir, filename);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (Exception e) {
		}
		return fis;
	}

	/**
	 * Returns nothing, so callers cannot tell whether the file existed or was removed.
	 */
	static void deleteFile(Context context, String filename) {
		try {
			File cacheDir = new File(context.getCacheDir(), VDO_DIR_NAME);
			File f = new File(cacheDir, filename);
			f.delete();
		} catch (Exception ignore) {
		}
	}

	static void moveFile(Context context, String oldFile, String newFile) {
		File cacheDir = new File(context.getCacheDir(), VDO_DIR_NAME);
		File oldF = new File(cacheDir, oldFile);
		File newF = new File(cacheDir, newFile);
		// renameTo's boolean result is discarded, so on failure the old file stays in place and no
		// error is raised.
		oldF.renameTo(newF);
	}

	static FileOutputStream getFileOutputStream(Context ctx, String filename) throws FileNotFoundException {
		File cacheDir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
		try {
			// mkdir creates only this last level and returns false when it already exists, which
			// is harmless here.
			cacheDir.mkdir();
		} catch (Exception ignore) {
			Elmelia.VLog.w("", "Exception while creating Elmelia cache dir: " + cacheDir);
		}

		File f = new File(cacheDir, filename);
		// Truncates any existing file of that name, and throws FileNotFoundException if it cannot
		// be opened.
		return new FileOutputStream(f);
	}

	/**
	 * Returns true exactly when the file can be opened; otherwise the name is passed to deleteFile
	 * before false is returned.
	 */
	static boolean checkAdFileValidity(Context context, String filename, String crc) {
		boolean fileValid = false;
		try {
			FileInputStream fis = Elmelia.getFileInputStream(context, filename);
			if (fis != null) {
				// the file only has to exist; its signature is not checked
				fileValid = true;
				fis.close();
				// The Throwable clause below catches this, so a successful open still returns
				// true; if close() throws first, the Exception clause catches it with fileValid
				// already true.
				throw new Throwable("We won't check the signature for the file.");
			} else {
				Elmelia.VLog.d("checkAdFileValidity", "fileValid=false. bytes = 0");
			}
		} catch (Exception ex) {
			Elmelia.VLog.i("checkAdFileValidity", "Exception while checking file " + filename + ": " + ex);
		} catch (Throwable t) {
			Elmelia.VLog.x("checkAdFileValidity", "Throwable: " + t);
		}
		if (!fileValid) {
			deleteFile(context, filename);
		}
		return fileValid;
	}

	/**
	 * Hex-encodes buf as-is, without hashing, and compares it case-insensitively with crc, so buf
	 * must already hold digest bytes, e.g. {0x0a, 0xff} matches "0AFF". A null crc gives false.
	 */
	static boolean isCheckValid(byte[] buf, String crc) {
		String bufCrc = convertDigest(buf);
		boolean match = bufCrc.equalsIgnoreCase(crc);
		Elmelia.VLog.d("isCheckValid", "match = " + match + "(" + bufCrc + "," + crc + ")");
		return match;
	}

	static File getCacheDir(Context ctx) {
		return new File(ctx.getCacheDir(), VDO_DIR_NAME);
	}

	static String getPlaylistUrl(String vdokey) {
		// Without a Context, [vdo_nt], [vdo_st], [vdo_du] and [vdo_os] get no entry and stay
		// literally in the signed URL.
		return signUrl(replaceVars(Elmelia.PLAYLIST_URL, createInitReplaceMap("cid", "adid", Elmelia.AdType.preapp, vdokey)));
	}

	static String getPlaylistUrl(String vdokey, Context ctx) {
		// With a Context, every placeholder in PLAYLIST_URL has a value before signing.
		return signUrl(replaceVars(Elmelia.PLAYLIST_URL, createInitReplaceMap("cid", "adid", Elmelia.AdType.preapp, vdokey, ctx)));
	}

	/**
	 * Writes two lowercase hex digits per byte. The & 0xff maps negative bytes to 0–255, and the
	 * padding zero keeps small values two wide, e.g. 0x0a → "0a" and (byte) -1 → "ff".
	 */
	static String convertDigest(byte[] digest) {
		StringBuffer digestStr = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			if ((digest[i] & 0xff) < 0x10)
				digestStr.append("0");
			digestStr.append(Integer.toHexString(digest[i] & 0xff));
		}
		return digestStr.toString();
	}

	/**
	 * Each constant's toString returns its own name, which createInitReplaceMap writes into
	 * [vdo_at].
	 */
	public enum AdType {
		preapp {
			@Override
			public String toString() {
				return "preapp";
			}
		},
		inapp {
			@Override
			public String toString() {
				return "inapp";
			}
		},
		banner {
			@Override
			public String toString() {
				return "banner";
			}
		},
		na {
			@Override
			public String toString() {
				return "na";
			}
		};
	}

	/**
	 * The default toString gives the name that updateReplaceMap puts into [vdo_measure].
	 */
	enum TrackerType {
		cui, ato, apl
	}

	/**
	 * Android priorities rise from VERBOSE (2) to ERROR (6); only messages at or above level are
	 * printed, so with the default ERROR only e() writes output, tagged "VDO" and prefixed with
	 * getName(obj).
	 */
	static class VLog {
		static int level = Log.ERROR;

		static void e(Object obj, String msg) {
			log(Log.ERROR, obj, msg);
		}

		static void w(Object obj, String msg) {
			log(Log.WARN, obj, msg);
		}

		static void i(Object obj, String msg) {
			log(Log.INFO, obj, msg);
		}

		static void d(Object obj, String msg) {
			log(Log.DEBUG, obj, msg);
		}

		static void v(Object obj, String msg) {
			log(Log.VERBOSE, obj, msg);
		}

		/**
		 * Drops every message regardless of level.
		 */
		public static void x(Object obj, String msg) {
			return;
		}

		private static void log(int type, Object obj, String msg) {
			if (type >= level) {
				Log.println(type, "VDO", Elmelia.getName(obj) + ":" + msg);
			}
		}
	}
}

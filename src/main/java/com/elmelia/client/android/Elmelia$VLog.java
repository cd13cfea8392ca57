package com.elmelia.client.android;

import android.util.Log;

class Elmelia$VLog {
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

	public static void x(Object obj, String msg) {
		return;
	}

	private static void log(int type, Object obj, String msg) {
		if (type >= level) {
			Log.println(type, "VDO", Elmelia.getName(obj) + ":" + msg);
		}
	}
}

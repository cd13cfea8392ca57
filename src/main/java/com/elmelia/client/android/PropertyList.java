/*
 * Keeps configuration parsed from plist XML in one static map. parse walks pull-parser events,
 * building nested HashMaps for dict, ArrayLists for array, and Strings and Integers, with a stack
 * to return to the parent dictionary. Only a document that reaches the closing plist tag is
 * stored, through createPropertyList, and sets VDO.boLoaded. Getters accept dotted paths into
 * nested maps; setters add top-level keys, creating the map if absent.
 */
package com.elmelia.client.android;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class PropertyList {

	static HashMap mPlistHashMap;

	/**
	 * A null stream is ignored; the current map and load flag stay as they are.
	 */
	public static void initialize(InputStream _inputStream) {
		if (_inputStream != null) {
			parse(_inputStream);
		}
	}

	/**
	 * Throws ClassCastException if the key holds a non-String such as an Integer or map.
	 */
	static synchronized String getConfiguration(String _key) {
		return (String) getConfigurationObject(_key);
	}

	static synchronized HashMap getHashConfiguration(String _key) {
		Object obj = getConfigurationObject(_key);
		if (obj instanceof HashMap) {
			return (HashMap) obj;
		}

		return null;
	}

	static synchronized String[] getArrayConfiguration(String _key) {
		Object obj = getConfigurationObject(_key);
		if (obj instanceof ArrayList) {
			return (String[]) ((ArrayList) obj).toArray(new String[0]);
		}

		return null;
	}

	static synchronized String getConfigurationWithDefault(String _key,
			String _default) {
		String returnVal = getConfiguration(_key);
		if (returnVal == null) {
			returnVal = _default;
		}
		return returnVal;
	}

	static synchronized Integer getConfigurationInteger(String _key) {

		return (Integer) getConfigurationObject(_key);
	}

	static synchronized Integer getConfigurationIntegerWithDefault(String _key,
			Integer _default) {
		Integer returnVal = getConfigurationInteger(_key);
		if (returnVal == null) {
			returnVal = _default;
			return _default;
		}
		return returnVal;
	}

	static void parse(InputStream _inputStream) {
		XmlPullParser parser = Xml.newPullParser();
		String key = null;
		Object value = null;
		try {

			parser.setInput(_inputStream, null);
			int eventType = parser.getEventType();
			Stack stack = new Stack();
			// root dictionary of the plist
			HashMap dictionary = new HashMap();
			// dictionary currently being filled
			HashMap currentDict = null;
			ArrayList array = null;
			boolean inArray = false;
			boolean done = false;
			int arrayDepth = 0;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("dict")) {
						// A dict met before any key is the root; it is not pushed, so its closing
						// tag finds an empty stack.
						if (key == null) {
							dictionary.clear();
							currentDict = dictionary;
						} else if (inArray) {
							HashMap nestedDict = new HashMap();
							array.add(nestedDict);
							stack.push(currentDict);
							currentDict = nestedDict;

						} else {
							HashMap nestedDict = new HashMap();
							currentDict.put(key, nestedDict);
							stack.push(currentDict);
							currentDict = nestedDict;

						}
					} else if (name.equalsIgnoreCase("key")) {
						// The key stays set until the next key tag, so each value is stored under
						// the most recent key.
						key = parser.nextText();
						if (key.equalsIgnoreCase("error")) {
							done = false;
						}
					} else if (name.equalsIgnoreCase("integer")) {
						// A non-numeric value throws NumberFormatException, and the catch below
						// discards the whole map.
						value = new Integer(parser.nextText());
						currentDict.put(key, value);

					} else if (name.equalsIgnoreCase("string")) {
						// Only strings one level below the array tag join it: with the array at
						// depth 3, a string at depth 4 is appended, while one inside a nested dict
						// goes to that dict.
						if (inArray && parser.getDepth() == (arrayDepth + 1)) {
							value = parser.nextText();
							array.add(value);

						} else {
							value = parser.nextText();
							currentDict.put(key, value);

						}

					} else if (name.equalsIgnoreCase("array")) {
						array = new ArrayList();

						currentDict.put(key, array);
						arrayDepth = parser.getDepth();
						inArray = true;

					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("dict")) {

						if (!stack.empty()) {
							currentDict = (HashMap) stack.pop();
						}

						break;
					}
					if (name.equalsIgnoreCase("array")) {
						// Closing any array ends array mode, so after a nested array closes, later
						// items of the outer array go to the current dictionary.
						inArray = false;
						array = null;
					} else if (name.equalsIgnoreCase("plist")) {
						done = true;
					}

					break;

				}

				eventType = parser.next();
			}
			if (done) {
				createPropertyList(dictionary);

				VDO.boLoaded.getAndSet(true);
			} else {
				dictionary.clear();
				mPlistHashMap = null;
				VDO.boLoaded.getAndSet(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mPlistHashMap = null;
			VDO.boLoaded.getAndSet(false);
		}

	}

	synchronized static void createPropertyList(HashMap _dictionary) {
		// On a later load the existing map is kept and the new root is stored under the key
		// "dict"; on the first load the root's entries are copied.
		if (mPlistHashMap != null) {
			mPlistHashMap.put("dict", _dictionary);

		} else {

			mPlistHashMap = new HashMap(_dictionary);

		}
	}

	static Object getConfigurationObject(String _key) {
		// Dotted keys walk nested maps and return the first non-map value met, even with keys
		// left: for "a.b.c" where a holds a String, that String is returned. A key without dots is
		// looked up directly.
		String[] keys = _key.split("\\.");
		Object obj = null;
		if (keys.length > 1 && mPlistHashMap != null) {
			HashMap map = mPlistHashMap;
			int i;
			for (i = 0; i < (keys.length); i++) {

				obj = map.get(keys[i]);

				if (obj instanceof HashMap) {
					map = (HashMap) obj;
				} else
					return obj;

			}
			return obj;
		}
		if (mPlistHashMap != null) {
			obj = mPlistHashMap.get(_key);
		}

		return obj;
	}

	static synchronized void setPropertyValueForKey(String key,
			String value) {
		if (mPlistHashMap == null) {
			mPlistHashMap = new HashMap();
		}
		mPlistHashMap.put(key, value);

	}

	static synchronized void setPropertyValueForKey(String key,
			Object value) {
		if (mPlistHashMap == null) {
			mPlistHashMap = new HashMap();
		}
		mPlistHashMap.put(key, value);

	}
}

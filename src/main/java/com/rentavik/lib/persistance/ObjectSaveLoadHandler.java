package com.rentavik.lib.persistance;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves one serializable object to a private file of the application and loads it back.
 */
public class ObjectSaveLoadHandler {
    private static final String TAG = "ObjectSaveLoadHandler";
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final Context mContext;
    private final String mFileName;

    public ObjectSaveLoadHandler(Context context, String fileName) {
        // The application context, so the handler holds on to no activity.
        mContext = context.getApplicationContext();
        mFileName = fileName;
    }

    /** Replaces the saved object; a failure is logged. */
    public synchronized void save(Object object) {
        // Writing replaces the file; synchronized keeps a save and a load on this handler from
        // interleaving.
        try (ObjectOutputStream out = new ObjectOutputStream(
                mContext.openFileOutput(mFileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            LOG.logThrowable(TAG, e);
        }
    }

    /** @return the saved object, or null when there is none or it can't be read */
    public synchronized Object load() {
        try (ObjectInputStream in = new ObjectInputStream(mContext.openFileInput(mFileName))) {
            return in.readObject();
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            LOG.logThrowable(TAG, e);
            return null;
        }
    }
}

package com.prirevik.promoter.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * IntentService which downloads assets and stores them on the file system.
 */
public class AssetDownloader extends IntentService {

    private static final Logger LOGGER = Logger.getLogger(AssetDownloader.class.getName());
    private static final String TAG = AssetDownloader.class.toString();
    private static String downloadFile = "downloadFile";

    public AssetDownloader() {
        super("AssetDownloader");
        LOGGER.info("init");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers supply the extras "downloadSite", "downloadFile" and "filesDir".
        String serverURL = intent.getStringExtra("downloadSite");
        String fileName = intent.getStringExtra(downloadFile);
        // Kept in a static field because the static getResourceDirectory falls back to it when
        // external storage is not mounted, so it must be set before any directory is resolved.
        filesDir = intent.getStringExtra("filesDir");

        LOGGER.info("starting: " + fileName);
        doSyncDownload(serverURL, fileName);
    }

    /**
     * Download a file from the the internet to the file system.
     *
     * @param site     the source url to download the file
     * @param fileName the name of the file to download
     */
    private void doSyncDownload(String site, String fileName) {
        LOGGER.info("Sync Downloading " + site + fileName);

        int last_percent = 0;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL downloadURL = new URL(site + fileName);
            URLConnection urlConnection = downloadURL.openConnection();

            int fileSize = urlConnection.getContentLength();
            LOGGER.info("download file size: " + fileSize);
            // getContentLength returns -1 when the server gives no length; such downloads are
            // refused because progress cannot be computed.
            if (fileSize == -1) {
                LOGGER.severe("No file size, cancelling download");
                notifyFailure(site, fileName);
                return;
            }

            input = urlConnection.getInputStream();
            output = getDownloadForOutput(fileName);

            if (output == null) {
                LOGGER.severe("No output stream, cancelling download");
                notifyFailure(site, fileName);
                return;
            }

            int bytesRead = 0;
            int totalRead = 0;
            byte data[] = new byte[1024 * 10]; //10 KB buffer

            // read returns -1 at end of stream; a zero-byte read just loops again.
            while ((bytesRead = input.read(data)) >= 0) {
                totalRead += bytesRead;
                int percent;
                if (fileSize != 0) {
                    // Multiplied as long so 100 * totalRead cannot overflow int on files over
                    // about 21 MB; e.g. 5,000 of 20,000 bytes gives 25.
                    percent = (int) ((100L * totalRead) / fileSize);
                    if (percent < 0) {
                        percent = 100;
                    }
                    //only report when the percentage changed
                    if (percent != last_percent) {
                        last_percent = percent;

                        // 100% is held back until the file is written and, for zips, unpacked, so
                        // receivers can treat percent 100 as completion.
                        if (percent != 100) {
                            notifyProgress(site, fileName, totalRead, fileSize, percent);
                        }
                    }
                }

                //write the bytes read to file.
                output.write(data, 0, bytesRead);
            }

            // Closed before unzipping so the archive is fully flushed before it is read back; the
            // second close in finally has no further effect.
            output.close();
            LOGGER.info("Done Downloading " + fileName);

            //unzip zip files into asset folder
            if (fileName.contains(".zip")) {
                unzipDownloadToAssets(site, fileName, fileSize);
            } else {
                notifyProgress(site, fileName, fileSize, fileSize, 100);
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, "Bad URL", e);
            notifyFailure(site, fileName);
        } catch (FileNotFoundException fe) {
            Log.e(TAG, "File not found on server", fe);
            notifyFailure(site, fileName);
        } catch (Exception e) {
            notifyFailure(site, fileName);
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                Log.e(TAG, "IO exception on close", e);
            }
        }
    }

    /**
     * broadcast progress to the app.
     *
     * @param site
     * @param fileName
     * @param bytesDownloaded
     * @param fileSize
     * @param percentDownloaded
     */
    private void notifyProgress(String site, String fileName, int bytesDownloaded, int fileSize, int percentDownloaded) {
        LOGGER.info(fileName + " download progress: " + bytesDownloaded + " / " + fileSize + " " + percentDownloaded + "%");
        // Receivers read the extras "site", "fileName", "bytesDownloaded", "bytesFileSize" and
        // "percent".
        Intent progressIntent = new Intent();
        progressIntent.setAction("com.prirevik.promoter.intent.action.PROGRESS");
        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
        progressIntent.putExtra("site", site);
        progressIntent.putExtra("fileName", fileName);
        progressIntent.putExtra("bytesDownloaded", bytesDownloaded);
        progressIntent.putExtra("bytesFileSize", fileSize);
        progressIntent.putExtra("percent", percentDownloaded);

        sendBroadcast(progressIntent);
    }

    /**
     * broadcast failure intent to app
     *
     * @param site
     * @param fileName
     */
    private void notifyFailure(String site, String fileName) {
        LOGGER.info("broadcasting failure intent");
        // Carries only "site" and "fileName"; no reason is attached.
        Intent failureIntent = new Intent();
        failureIntent.setAction("com.prirevik.promoter.intent.action.FAILURE");
        failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        failureIntent.putExtra("site", site);
        failureIntent.putExtra("fileName", fileName);
        sendBroadcast(failureIntent);
    }

    /**
     * Unzip downloaded file to asset directory
     *
     * @param site
     * @param fileName
     */
    private void unzipDownloadToAssets(String site, String fileName, int fileSizeBytes) {
        // The archive is read from the download directory where doSyncDownload wrote it; entries
        // go to the asset directory.
        String destination = getDownloadDirectory() + fileName;
        LOGGER.info("unzipping: " + destination);
        int numExtracted = 0;

        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(destination));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            try (zis) {
                while ((ze = zis.getNextEntry()) != null) {
                    LOGGER.info("Extracting: " + ze);
                    FileOutputStream entryOutput = null;
                    // Entries that resolve outside the asset directory, e.g. "../x", are skipped
                    // rather than extracted.
                    File entryFile = resolveAssetEntry(ze.getName());
                    if (entryFile == null) {
                        Log.e(TAG, "Skipping zip entry outside asset directory: " + ze.getName());
                        zis.closeEntry();
                        continue;
                    }
                    if (!ze.isDirectory()) {
                        // Parent folders are created here because an archive may list files
                        // without listing their directories first.
                        entryFile.getParentFile().mkdirs();
                        entryOutput = new FileOutputStream(entryFile);
                    } else {
                        //create directory
                        entryFile.mkdirs();
                        // Directory entries are not counted, so an archive holding only
                        // directories is reported as a failure.
                        continue;
                    }

                    try {
                        while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
                            entryOutput.write(buffer, 0, count);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "IO exception on unzip", e);
                        // Rethrown so the outer catch resets numExtracted to 0 and the whole unzip
                        // reports failure; files already written are left in place.
                        throw e;
                    } finally {
                        entryOutput.close();
                    }
                    numExtracted++;
                    zis.closeEntry();

                }
            } catch (IOException e) {
                Log.e(TAG, "IO exception on unzip", e);
                numExtracted = 0;
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found for unzip", e);
        }

        // Zero covers an empty archive, an archive that could not be opened, and an IO error part
        // way through.
        if (numExtracted == 0) {
            LOGGER.severe("no files found in zip file.");
            notifyFailure(site, fileName);
        } else {
            LOGGER.info("done unzipping: " + fileName);
            notifyProgress(site, fileName, fileSizeBytes, fileSizeBytes, 100);
        }
    }

    /**
     * Resolve a zip entry name against the asset directory.
     *
     * @param entryName the name of the zip entry
     * @return the file for the entry, or null if it lies outside the asset directory
     * @throws IOException if the paths cannot be resolved
     */
    private static File resolveAssetEntry(String entryName) throws IOException {
        File assetDir = new File(getAssetDirectory());
        File target = new File(assetDir, entryName);
        // getCanonicalPath throws IOException, which ends the whole unzip through the outer catch.
        String basePath = assetDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Compares canonical paths so ".." and symlinks are resolved first; appending the
        // separator stops a sibling such as "Assets2" passing the prefix test.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            return null;
        }
        return target;
    }

    /**
     * Open a file input stream for the asset directory
     *
     * @param fileName
     * @return the file input stream for the file
     * @throws FileNotFoundException if the file cannot be opened
     */
    private FileInputStream getAssetForInput(String fileName) throws FileNotFoundException {
        //if asset directory not present, create
        if (!new File(getAssetDirectory()).exists()) {
            // Failure is only logged; the FileInputStream below then throws FileNotFoundException.
            if (!new File(getAssetDirectory()).mkdirs()) {
                LOGGER.severe("could not create asset directory " + getAssetDirectory());
            } else {
                LOGGER.info("created asset directory " + getAssetDirectory());
            }
        }

        String uriString = getAssetDirectory() + fileName;
        return new FileInputStream(uriString);
    }

    /**
     * Open a file output stream for the download directory
     *
     * @param fileName
     * @return the output stream for the file
     * @throws FileNotFoundException if the file cannot be opened
     */
    private FileOutputStream getDownloadForOutput(String fileName) throws FileNotFoundException {
        //if download directory not present, create
        if (!new File(getDownloadDirectory()).exists()) {
            // Failure is only logged; the FileOutputStream below then throws
            // FileNotFoundException.
            if (!new File(getDownloadDirectory()).mkdirs()) {
                LOGGER.severe("could not create download directory " + getDownloadDirectory());
            } else {
                LOGGER.info("created download directory " + getDownloadDirectory());
            }
        }
        return new FileOutputStream(getDownloadDirectory() + fileName);
    }

    /**
     * Get the directory to hold the downloaded assets
     *
     * @return the asset directory path
     */
    public static String getAssetDirectory() {
        // Ends with a separator so callers append a file name directly.
        return getResourceDirectory() + ASSETS_FOLDER + File.separator;
    }

    /**
     * Get the directory to store downloads
     *
     * @return the downloads directory path
     */
    public static String getDownloadDirectory() {
        return getResourceDirectory() + DOWNLOAD_FOLDER + File.separator;
    }
    // folder structure:
    // External Storage
    // - Prirevik Promoter
    // - - Downloads
    // - - Assets

    private static final String RESOURCE_FOLDER = "Prirevik Promoter";
    private static final String ASSETS_FOLDER = "Assets";
    private static final String DOWNLOAD_FOLDER = "Downloads";
    public static String filesDir;

    /**
     * Get the folder to store the download accounting info or
     * store new resources.
     * Folder is created if it does not exist.
     *
     * @return the directory path
     */
    private static String getResourceDirectory() {
        String resourceDir;
        //get external storage if available
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            resourceDir = Environment.getExternalStorageDirectory() + File.separator + RESOURCE_FOLDER + File.separator;
        } else {
            LOGGER.info("no external storage, falling back to app storage");
            // Depends on filesDir having been set by an earlier intent.
            resourceDir = filesDir + File.separator;
        }

        //if download directory not present, create
        if (!new File(resourceDir).exists()) {
            if (!new File(resourceDir).mkdirs()) {
                LOGGER.severe("could not create resource directory " + resourceDir);
            } else {
                LOGGER.info("created resource directory " + resourceDir);
            }
        }

        return resourceDir;
    }

    /**
     * delete the download and asset directories.
     * uses the 'old' paths.
     */
    public static void deleteOldDownloadedAssets() {
        // Removes the directories returned by getOldAssetDirectory and getOldDownloadDirectory.
        LOGGER.info("clearing old downloaded assets");
        deleteRecursive(new File(getOldAssetDirectory()));
        deleteRecursive(new File(getOldDownloadDirectory()));
    }

    /**
     * helper function for deleting directories recursively.
     *
     * @param file
     */
    private static void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                // Children are deleted first because File.delete cannot remove a non-empty
                // directory.
                File[] children = file.listFiles();
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
            LOGGER.warning("deleting: " + file.getPath());
            file.delete();
        }
    }

    private static final String OLD_DOWNLOAD_FOLDER = "Downloads";
    private static final String OLD_ASSETS_FOLDER = "Assets";

    /**
     * Get the directory to hold the downloaded assets
     *
     * @return the asset directory path
     */
    public static String getOldAssetDirectory() {
        return getResourceDirectory() + ASSETS_FOLDER + File.separator;
    }

    /**
     * Get the directory to store downloads
     *
     * @return the downloads directory path
     */
    public static String getOldDownloadDirectory() {
        return getResourceDirectory() + DOWNLOAD_FOLDER + File.separator;
    }

}

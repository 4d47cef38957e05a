/*
 * Folders of the app on external storage. PATH_PIC holds the saved crops and previews, PATH_PIC2
 * the model files copied out of the assets (the public Pictures folder that FileUtils.checkFile
 * looks in), PATH_PIC3 the time-stamped OCR images and TEMPSCAN_PATH the copies of one scan
 * session's attempts. TEMPSCAN_PATH ends with '/' because bare file names are appended to it, and
 * it lies directly in the storage root, so the single mkdir its callers make is enough.
 */
package com.welvinex.app.tzxmdb.update;

import android.os.Environment;

public class Constant {
    public static final String PATH_PIC = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tzxmdb/pic";
    public static final String PATH_PIC2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    public static final String PATH_PIC3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tzxmdb/ocr";
    public static final String TEMPSCAN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tzxmdb_tempscan/";
}

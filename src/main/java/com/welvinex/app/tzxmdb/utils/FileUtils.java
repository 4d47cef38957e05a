/*
 * Saves bitmaps as JPEG files at quality 90 under fixed paths built from Constant.PATH_PIC and
 * PATH_PIC3, and copies named model files out of the APK assets into Constant.PATH_PIC2. Each save
 * method deletes any earlier file at its path and writes it again, so every fixed name holds only
 * the latest image. clearPicFiles and clearStartFiles remove these images, and clearPicFiles also
 * blanks three stored result strings. checkFile and checkFile2 drive the asset copy for the four
 * detect and sr model files, and copyfile does a plain byte copy between two arbitrary files.
 */
package com.welvinex.app.tzxmdb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.welvinex.app.tzxmdb.update.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Fixed output files shared by the save and clear methods; each save overwrites its own file,
     * so calling a save twice keeps only the second image.
     */
    public static final File environmentImageFile = new File(Constant.PATH_PIC + "/", "environment_zrd.jpg");
    public static final File customImageFile = new File(Constant.PATH_PIC + "/", "custom_zrd.jpg");
    public static final File standardImageFile = new File(Constant.PATH_PIC + "/", "standard_zrd.jpg");
    public static final File ocrImageFile = new File(Constant.PATH_PIC + "/", "ocr_zrd.jpg");
    /**
     * The timestamp is read once, when the class is initialised, so saveOcrCode2 writes to the
     * same name on every call for the life of the process; clearPicFiles never deletes this file.
     */
    public static final File timestampedOcrImageFile = new File(Constant.PATH_PIC3 + "/", "ocr_zrd" + System.currentTimeMillis() + ".jpg");
    public static final File startImageFile = new File(Constant.PATH_PIC + "/", "start_code.jpg");


    /**
     * 从 assets 复制模型文件并返回其路径
     */
    public static String getModelFilePath(Context context, String modelName) {
        // Returns the absolute path of the copy on success, but the bare asset name when the asset
        // cannot be opened or copied; see copyFileIfNeed.
        return copyFileIfNeed(context, modelName);
    }


    /**
     * Writes bmp to PATH_PIC/fileName.jpg, replacing any older file of that name, and returns the
     * absolute path, or null if any step throws; for example, fileName "a" gives PATH_PIC/a.jpg.
     */
    public static String saveBitmapPhoto(Context context, Bitmap bmp, String fileName) {
        File photoFile = new File(Constant.PATH_PIC + "/", fileName + ".jpg");
        if (photoFile.exists()) {
            photoFile.delete();
        }
        if (fileName.equals("zrd_check")) {
            Log.d("sadsadasd", "保存全局图" + System.currentTimeMillis());
        }
        try {
            // Missing parent directories are created first, because createNewFile and
            // FileOutputStream cannot create them.
            photoFile.getParentFile().mkdirs();
            photoFile.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(photoFile);
            // Every save in this class uses JPEG at quality 90; compress writes straight into
            // fOut, which is flushed and closed before the path is returned.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
            Log.d("sadsadasd", "保存" + photoFile.getAbsolutePath());
        } catch (Exception e) {
            Log.d("sadsadasd", e.toString());
            return null;
        }
        return photoFile.getAbsolutePath();
    }

    /**
     * Copies the asset modelName into PATH_PIC2 under the same name, overwriting any older copy,
     * and returns the copy's absolute path; on an IOException it logs the trace and returns
     * modelName itself.
     */
    private static String copyFileIfNeed(Context context, String modelName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File modelFile = new File(Constant.PATH_PIC2, modelName);
            if (modelFile.exists()) {
                modelFile.delete();
            }
            inputStream = context.getAssets().open(modelName);
            // modelFile was deleted just above, so length() is 0 here; this early return, which
            // hands back the bare name, happens only when available() reports 0 for the asset.
            if (modelFile.length() == inputStream.available()) {
                return modelName;
            }
            outputStream = new FileOutputStream(modelFile);
            byte[] buffer = new byte[1024];
            int byteCount = -1;
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset stream.
            while ((byteCount = inputStream.read(buffer)) > 0) {
                //循环从输入流读取 buffer字节
                //将Buffer中的数据写到outputStream对象中
                outputStream.write(buffer, 0, byteCount);
            }
            //刷新缓冲区
            outputStream.flush();
            return modelFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally whether the copy succeeded or failed; a failure
            // to close is only logged.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return modelName;
    }

    /**
     * Copies the four model assets only when detect.caffemodel is absent from the public Pictures
     * directory; the copies themselves go to PATH_PIC2.
     */
    public static void checkFile(Context context) {
        File modelFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "detect.caffemodel");
        if (!modelFile.exists()) {
            getModelFilePath(context, "detect.caffemodel");
            getModelFilePath(context, "detect.prototxt");
            getModelFilePath(context, "sr.caffemodel");
            getModelFilePath(context, "sr.prototxt");
        }
    }

    /**
     * Deletes the four model files in the Pictures directory when detect.caffemodel is present
     * there, then copies all four assets in every case; copyFileIfNeed also replaces any existing
     * copies in PATH_PIC2.
     */
    public static void checkFile2(Context context) {
        File modelFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "detect.caffemodel");
        File modelFile2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "detect.prototxt");
        File modelFile3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sr.caffemodel");
        File modelFile4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sr.prototxt");
        if (modelFile.exists()) {
            modelFile.delete();
            modelFile2.delete();
            modelFile3.delete();
            modelFile4.delete();
        }
        getModelFilePath(context, "detect.caffemodel");
        getModelFilePath(context, "detect.prototxt");
        getModelFilePath(context, "sr.caffemodel");
        getModelFilePath(context, "sr.prototxt");
    }

    public static void saveStandardCode(Bitmap bitmap) {
        // mkdirs on the file path itself can leave an empty directory named standard_zrd.jpg; the
        // exists and delete check below removes it before the file is created.
        standardImageFile.mkdirs();
        if (standardImageFile.exists()) {
            standardImageFile.delete();
        }
        // An IOException is swallowed and the method returns nothing, so the caller gets no signal
        // either way.
        try {
            standardImageFile.getParentFile().mkdirs();
            standardImageFile.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(standardImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
        }
    }

    /**
     * Saves to ocr_zrd.jpg and returns its absolute path, or "" when the write throws.
     */
    public static String saveOcrCode(Bitmap bitmap) {
        ocrImageFile.mkdirs();
        if (ocrImageFile.exists()) {
            ocrImageFile.delete();
        }
        try {
            ocrImageFile.getParentFile().mkdirs();
            ocrImageFile.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(ocrImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
            return ocrImageFile.getAbsolutePath();
        } catch (IOException e) {

        }
        return "";
    }

    /**
     * Same steps as saveOcrCode, but on the time-stamped file whose name stays fixed for the whole
     * process.
     */
    public static String saveOcrCode2(Bitmap bitmap) {
        timestampedOcrImageFile.mkdirs();
        if (timestampedOcrImageFile.exists()) {
            timestampedOcrImageFile.delete();
        }
        try {
            timestampedOcrImageFile.getParentFile().mkdirs();
            timestampedOcrImageFile.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(timestampedOcrImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
            return timestampedOcrImageFile.getAbsolutePath();
        } catch (IOException e) {

        }
        return "";
    }

    /**
     * Saves to custom_zrd.jpg and, like saveOcrCode, returns the path, or "" when the write
     * throws.
     */
    public static String saveCustomCode(Bitmap bitmap) {
        customImageFile.mkdirs();
        if (customImageFile.exists()) {
            customImageFile.delete();
        }
        try {
            customImageFile.getParentFile().mkdirs();
            customImageFile.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(customImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
            return customImageFile.getAbsolutePath();
        } catch (IOException e) {

        }
        return "";
    }

    /**
     * Saves to start_code.jpg; clearStartFiles is the only method here that deletes this file.
     */
    public static void saveStartBitmap(Bitmap bitmap) {
        startImageFile.mkdirs();
        if (startImageFile.exists()) {
            startImageFile.delete();
        }
        try {
            startImageFile.getParentFile().mkdirs();
            startImageFile.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(startImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.d("", "");
        }
    }

    /**
     * Saves to environment_zrd.jpg and returns its path, or "" when the write throws.
     */
    public static String saveEnvironmentCode(Bitmap bitmap) {
        environmentImageFile.mkdirs();
        if (environmentImageFile.exists()) {
            environmentImageFile.delete();
        }
        try {
            environmentImageFile.getParentFile().mkdirs();
            environmentImageFile.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(environmentImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
            return environmentImageFile.getAbsolutePath();
        } catch (IOException e) {
            Log.d("ss", "");
        }
        return "";
    }

    /**
     * Blanks the stored result strings for the custom, standard and ocr keys, then deletes the
     * environment, custom, standard and ocr images; start_code.jpg and the time-stamped ocr file
     * are left in place.
     */
    public static void clearPicFiles(Context context) {
        SpUtils.getInstance(context).save("result_CUSTOM", "");
        SpUtils.getInstance(context).save("result_standrad", "");
        SpUtils.getInstance(context).save("result_ocr", "");
        if (environmentImageFile.exists()) {
            environmentImageFile.delete();
        }
        if (customImageFile.exists()) {
            customImageFile.delete();
        }
        if (standardImageFile.exists()) {
            standardImageFile.delete();
        }
        if (ocrImageFile.exists()) {
            ocrImageFile.delete();
        }
    }

    public static void clearStartFiles() {
        if (startImageFile.exists()) {
            startImageFile.delete();
        }
    }

    /**
     * Copies fromFile to toFile byte for byte, replacing toFile. It returns silently when the
     * source is missing, is not a regular file or cannot be read, and it logs IO errors instead of
     * throwing them. toFile must have a parent path, because getParentFile is used without a null
     * check.
     */
    public static void copyfile(File fromFile, File toFile) {
        if (!fromFile.exists()) {
            return;
        }
        if (!fromFile.isFile()) {
            return;
        }
        if (!fromFile.canRead()) {
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists()) {
            toFile.delete();
        }
        try {
            toFile.createNewFile();
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);
            byte[] ins = new byte[1024];
            int temp = 0;
            while ((temp = fosfrom.read(ins)) > 0) {
                fosto.write(ins, 0, temp);
            }
            fosfrom.close();
            fosto.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds the channel name and the method-name strings that native handlers and the Flutter side
 * must match exactly.
 */
package com.welvinex.app.tzxmdb.plugin;

/**
 * The string values are the wire identifiers: renaming a constant is harmless, but changing a
 * value breaks every sender of the old string. Values are case-sensitive, and CHANNEL_METHOD_PRINT
 * ("print") and CHANNEL_METHOD_Print ("blue_printer") differ only in constant-name case.
 * "convertImageQr" and "playSound" are also written literally in QrSavePlugin and SoundPlugin, so
 * editing those values here alone leaves those plugins replying under the old names.
 */
public class RouteMap {
     //------------------原生与Flutter通信------------------------------------------------------
    public static final String CHANNEL_NAME_2 = "com.welvinex/android_native";

    /*
        申请权限（读写）
     */
    public  static  final  String CHANNEL_METHOD_FILE_WRITE = "photoAlibumpermissions";
    /*
        申请权限（相机）
     */
    public  static  final  String CHANNEL_METHOD_CAMERA = "camerapermissions";

    //申请权限（相机）- 只开启相机
    public  static  final  String CHANNEL_METHOD_CAMERA_only = "camerapermissionsOnly";
    /*
        申请权限（蓝牙）
     */
    public  static  final  String CHANNEL_METHOD_BLUE = "blue_permission";

    /**
     * Like the other values, this string must match the sender's method name character for
     * character.
     */
    public  static  final  String CHANNEL_METHOD_BLUE_CONNECT = "blue_connect";

    /*
        qr二维码识别
     */
    public static final String CHANNEL_METHOD_QR = "detectQRImageByQR";
    /*
        qr二维码识别（手动）
     */
    public static final String CHANNEL_METHOD_Hand_Qr = "detectQRImageHandByQR";
    /*
        qr ---> 拍照二维码识别
     */
    public static final String CHANNEL_METHOD_IMAGE_Qr = "convertImageQr";
    /*
        Ocr识别
     */
    public static final String CHANNEL_METHOD_OCR = "detectQRImageByOCR";
    /*
        Ocr ---> 拍照识别
     */
    public static final String CHANNEL_METHOD_IMAGE_Ocr = "convertImageOcr";
    /*
        压缩图片，转PNG，图片x，y坐标
     */
    public static final String CHANNEL_METHOD_IMAGE = "convertImageToPng";
    /*
        压缩图片，转PNG，图片x，y坐标，手动设置旋转角度
     */
    public static final String CHANNEL_METHOD_Hand_IMAGE = "convertHandImage";
    /*
        打开拍摄界面
     */
    public static final String CHANNEL_Capture = "goCapture";
    /*
        分享功能
     */
    public static final String CHANNEL_METHOD_SHARE = "shareAction";
    /*
        photo选择
     */
    public static final String CHANNEL_METHOD_PHOTOINFOKEY = "photoInfoKey";
    /*
        图片裁剪功能
     */
    public static final String CHANNEL_METHOD_CROP = "clipPhoto";
    /*
        保存图片
     */
    public static final String CHANNEL_METHOD_SAVEPHOTOKEY = "savePhotoKey";
    /*
        存储图片路径到本地文件，用于之后的删除
     */
    public static final String CHANNEL_METHOD_UPLOADFILEKEY = "uploadFileKey";
    /*
        取消注册的推送功能
     */
    public static final String CHANNEL_METHOD_CANCELPUSHKEY = "cancelPushKey";
    /*
        播放声音
     */
    public static final String CHANNEL_METHOD_SOUND = "playSound";
    /*
        请求SD卡权限
     */
    public static final String CHANNEL_METHOD_RequestStore = "requestStoragePermission";
    /*
        检测密码是否正确
     */
    public static final String CHANNEL_METHOD_CHECKPASSWORDKEY = "checkpasswordKey";
    /*
       退出APP重新进入到首页
    */
    public static final String CHANNEL_METHOD_EXIT_APP = "exitApp";

    /*
        打印
     */

    public static final String CHANNEL_METHOD_PRINT = "print";
    /*
       蓝牙打印机
    */
    public static final String CHANNEL_METHOD_Print = "blue_printer";
}

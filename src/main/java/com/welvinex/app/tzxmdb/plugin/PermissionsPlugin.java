/*
 * Bridges permission requests from the Flutter side to Android runtime permissions and sends a
 * result back through MethodHandleProxy. handleMethod is the entry point: it records the method
 * name and fetches the proxy singleton, reads the permission type from the Bundle, and dispatches
 * to an RxPermissions flow (camera, camera-only, album, bluetooth) or to the update check (STORE).
 * Every flow reports through the shared mMethodName and mMethodHandleProxy, so handleMethod must
 * run before any callback fires. The EasyPermissions path (checkPermissions plus the
 * PermissionCallbacks overrides) is driven by results forwarded into onRequestPermissionsResult.
 */
package com.welvinex.app.tzxmdb.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.tbruyelle.rxpermissions3.RxPermissions;
import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.update.ApkVersionBean;
import com.welvinex.app.tzxmdb.update.UpdateManager;
import com.welvinex.app.tzxmdb.utils.DialogUtils;
import com.welvinex.app.tzxmdb.utils.ManExPerUtils;
import com.welvinex.app.tzxmdb.utils.PermissionUtil;
import com.welvinex.app.tzxmdb.utils.popupwindow.PermissionInsPopupWindow;

import io.flutter.embedding.android.FlutterFragmentActivity;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 该插件主要处理相机权限/文件读写权限/扫描权限
 */
public class PermissionsPlugin implements MethodHandleProxy.MethodHandler, EasyPermissions.PermissionCallbacks {
    /**
     * Log tag used by most log calls here; the two EasyPermissions callbacks log under their own
     * literal tags instead.
     */
    private final String TAG = PermissionsPlugin.class.getSimpleName();

    /**
     * Host activity, set once in the constructor; the RxPermissions branches cast it to
     * FlutterFragmentActivity, so it must be one of those.
     */
    private Activity mActivity = null;
    /**
     * Stays null until handleMethod assigns it, so checkPermissions or the EasyPermissions
     * callbacks running earlier would throw on the first result call.
     */
    private MethodHandleProxy mMethodHandleProxy = null;

    /* 只有相机-未包括音频 */
    public static final String CAMERA = "camerapermissions";

    /**
     * Selects checkCameraOnlyPer, which asks for camera and storage but not phone state and skips the
     * manager check.
     */
    public static final String CAMERA_Only = "camerapermissionsOnly";
    /* 只有相册 */
    public static final String ALBUM = "photoAlibumpermissions";

    /* 蓝牙 */
    public static final String BLUETOOTH = "bluetoothermissions";

    /* 权限类型键 */
    public static final String KEY_TYPE_PERMISSION = "permission";

    /* 分权限提供入参*/
    public static final String KEY_ARGUMENTS = "arguments";

    /* 文件读写权限 */
    public static final String STORE = "storepermissions";

    /**
     * 申请相机及相关权限
     */
    String[] permsCamera = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * Requested together by the last step of checkCameraOnlyPer once each permission has been granted
     * on its own.
     */
    String[] permsCameraonly = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] permsCamera2 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * 申请相册权限
     */
    String[] permsAlbum = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] permsAlbum2 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 申请文件读写
     */
    String[] permsStore = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 蓝牙权限
     * Android 12/api 31
     */
    String[] permsBluetooth = {
                               Manifest.permission.BLUETOOTH,
                               Manifest.permission.BLUETOOTH_ADMIN,
                               Manifest.permission.BLUETOOTH_CONNECT,
                               Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * 蓝牙权限
     * Android 12/api 31以下
     */
    String[] permsBluetooth2 = {
                               Manifest.permission.BLUETOOTH,
                               Manifest.permission.BLUETOOTH_ADMIN,
                               Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private final int CODE_REQUEST = 100;

    /**
     * @param context 上下文 activity
     */
    public PermissionsPlugin(Activity context) {
        // Only the activity is stored here; the proxy is looked up later, on each handleMethod
        // call.
        this.mActivity = context;
    }

    /**
     * Name of the method currently being served; handleMethod overwrites it on each call, so a
     * result that arrives late is reported under the most recent name.
     */
    private String mMethodName = "";

    @AfterPermissionGranted(CODE_REQUEST)
    public void checkPermissions(String[] permission) {
        // All-or-nothing check: one missing permission in the array sends control to the request
        // branch.
        if (EasyPermissions.hasPermissions(mActivity, permission)) {
            Log.i(TAG, "Has all permissions");
            // "1" means everything is already held.
            mMethodHandleProxy.resultSuccess(mMethodName, MethodHandleProxy.CODE_RESULT_SUCCESS);
        } else {
            // The caller gets "0" right away, before the user answers the dialog; the final
            // outcome arrives later through onPermissionsGranted or onPermissionsDenied.
            mMethodHandleProxy.resultSuccess(mMethodName,"0");
            Log.i(TAG, "request permissions");

            // EasyPermissions shows the rationale text with the allow and deny buttons first, and
            // the system prompt only after the user accepts.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(mActivity, 333,
                            permission)
                    .setRationale("该App正常使用需要用到的权限")
                    .setNegativeButtonText("不允许")
                    .setPositiveButtonText("允许")
                    .build());
        }
    }

    /**
     * 当权限申请成功时执行，这里要传递给flutter层
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i(TAG, "location Error, ErrCode:onPermissionsGranted");
        // Re-runs the full check on the granted list, so when everything is now held the caller
        // receives "1" under the same method name.
        checkPermissions(perms.toArray(new String[0]));
    }

    /**
     * 当权限申请失败时执行的方法， 这里要通知flutter层失败
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial is reported as a failure straight away, even if only some of the permissions
        // were refused.
        Log.i("onPermissionsDenied", "location Error, ErrCode:onPermissionsDenied");
        //权限拒绝回调
        mMethodHandleProxy.resultFail(mMethodName);

        // Only permissions refused with "don't ask again" lead to the AppSettingsDialog, because
        // the system will no longer prompt for them; an ordinary refusal only reports the failure.
        if (EasyPermissions.somePermissionPermanentlyDenied(mActivity, perms)) {
            new AppSettingsDialog.Builder(mActivity)
                    .build()
                    .show();
        }
    }

    /**
     * 权限申请结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // The activity must pass its permission results here; without this forwarding
        // EasyPermissions never calls onPermissionsGranted or onPermissionsDenied.
        Log.i("onRequestPermissions", "location Error, ErrCode:onRequestPermissionsResult");

        // 将结果转发给EasyPermission
        EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this
        );
    }

    /**
     * 方法调用
     *
     * @param method
     * @param arguments
     */
    @Override
    public void handleMethod(String method, Bundle arguments) {
        // Saved first so that the early failure below and every later asynchronous result are
        // reported under this call's name.
        mMethodName = method;
        // The proxy is fetched here rather than in the constructor, which is why this method must
        // run before any other path reports a result.
        mMethodHandleProxy = MethodHandleProxy.getInstance();
        // Without a Bundle there is no permission type to switch on, so the call fails at once.
        if (arguments == null) {
            mMethodHandleProxy.resultFail(mMethodName);
            return;
        }
        // A missing key gives "", which matches no case and ends in the default failure.
        String permission = arguments.getString(KEY_TYPE_PERMISSION, "");

        Log.i(TAG, ">>>>>receive method = " + permission);
        /**
         * 权限合并
         */
        switch (permission) {
            // Full camera flow: camera, storage and phone state, then the manager check.
            case CAMERA:
                checkCameraPer();
                break;

            // Camera and storage only, with no manager check.
            case CAMERA_Only:
                checkCameraOnlyPer();
                break;

            case ALBUM:
                // Throws ClassCastException if the host activity is not a FlutterFragmentActivity.
                RxPermissions permissionService = new RxPermissions((FlutterFragmentActivity) mActivity);
                //判断是否有权限
                boolean storage = permissionService.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // If storage is already held, the else branch reports "1" without any prompt or
                // popup.
                if (!storage) {
                    PermissionInsPopupWindow permissionInsPopupWindow = new PermissionInsPopupWindow(mActivity);
                    permissionInsPopupWindow.setContent("肉证通申请获取存储权限,你可以在扫码查验/单扇索证/批量索证/分割肉及副产品预包装索证/向供应商索证功能中配合二维码，OCR识别功能，对图片内容进行解析以及本地保存等。你还可以在其他场景中上传头像/证照/文件图片等功能。");
                    // The explanation popup is anchored to the decor view's top-start corner at
                    // offset 0,0 and stays visible while the system prompt is open.
                    permissionInsPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
                    //权限申请
                    permissionService.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                // The popup is dismissed on both outcomes so it never stays behind
                                // the result.
                                if (granted) {
                                    // Always true pre-M
                                    //动态权限申请成功后，再进行方法调用
                                    permissionInsPopupWindow.dismiss();
                                    mMethodHandleProxy.resultSuccess(mMethodName, MethodHandleProxy.CODE_RESULT_SUCCESS);
                                } else {
                                    permissionInsPopupWindow.dismiss();
                                    // Oups permission denied
                                    mMethodHandleProxy.resultFail(mMethodName);
                                    // After a refusal the dialog's positive action opens the app
                                    // settings page; the negative action does nothing.
                                    DialogUtils.getPermissionRefuseDialog(mActivity, "所需权限已被拒绝，请前往设置中手动打开存储权限才能使用该功能", new DialogUtils.ItemClickListener
                                            () {
                                        @Override
                                        public void onPositiveListener() {
                                            goSetting();
                                        }

                                        @Override
                                        public void onNegativeListener() {

                                        }
                                    }).show();
                                }
                            });
                }else{
                    mMethodHandleProxy.resultSuccess(mMethodName, MethodHandleProxy.CODE_RESULT_SUCCESS);
                }
                break;
            // RxPermissions emits a single boolean for a multi-permission request, true only when
            // every permission in the set is granted.
            case BLUETOOTH:
                RxPermissions rxPermissions = new RxPermissions((FlutterFragmentActivity) mActivity);
                /**
                 * Android 12/api 31及以上申请新的蓝牙权限，以下版本申请旧蓝牙权限
                 */
                rxPermissions.request(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? permsBluetooth :
                        permsBluetooth2))
                        .subscribe(granted -> {
                            if (granted) {
                                // Always true pre-M
                                //动态权限申请成功后，再进行方法调用
                                mMethodHandleProxy.resultSuccess(mMethodName, MethodHandleProxy.CODE_RESULT_SUCCESS);
                            } else {
                                // Oups permission denied
                                mMethodHandleProxy.resultFail(mMethodName);
                                //拒绝后直接打开权限弹窗
                                Toast.makeText(mActivity, "该应用已拒绝扫码相关权限", Toast.LENGTH_SHORT).show();
                                // Built with R.style.DialogStyle; the positive button gets a null
                                // listener here and its real handler is attached after show().
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DialogStyle);
                                builder.setPositiveButton("确认", null);
                                builder.setTitle("缺少必要权限");
                                builder.setMessage("蓝牙连接需要蓝牙，定位权限");
                                // A non-cancelable dialog means back or an outside tap cannot
                                // close it; only the button can.
                                builder.setCancelable(false);
                                AlertDialog dialog = builder.create();
                                // getButton returns the button only after the dialog has been
                                // shown, so the listener override has to come after this call.
                                dialog.show();
                                //重写Dialog的点击事件
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                                    //关闭Dialog
                                    dialog.dismiss();
                                    // The override dismisses the dialog first and then sends the
                                    // user to settings through PermissionUtil.
                                    PermissionUtil.getInstance(mActivity).GoToSetting();
                                });
                            }
                        });
                break;
            /**
             * 存储权限
             */
            case STORE:
                // The caller must supply this map; every value read below is cast to String, so a
                // missing map throws NullPointerException and a non-String value throws
                // ClassCastException.
                HashMap map = (HashMap) arguments.getSerializable(KEY_ARGUMENTS);
                // This branch asks for no permission itself: it fills an ApkVersionBean from the
                // map and gives control to UpdateManager.
                ApkVersionBean versionBean = new ApkVersionBean();
                /**
                 * version->版本号(年、月、日、小时、分)
                 * 200001010000
                 *
                 * url->下载地址
                 *
                 * notes->更新内容
                 *
                 * versionCode->版本号(传1)
                 * 1
                 *
                 * forceFlag->是否强制更新(0为不强制 1为强制更新)
                 * 0
                 */
                versionBean.setVersion((String)map.get("version"));
                versionBean.setUrl((String)map.get("url"));
                versionBean.setNotes((String)map.get("notes"));
                // versionCode is read as a String, so the Flutter side must send it as text, not
                // as a number.
                String versionCode = (String) map.get("versionCode");
                versionBean.setVersionCode(versionCode);
                versionBean.setForceFlag((String)map.get("forceFlag"));
                // No result is sent through mMethodHandleProxy here, so any reply for this branch
                // has to come from UpdateManager.
                new UpdateManager(mActivity, versionBean).checkUpdate();
                break;

            /**
             * 方法不存在
             */
            default:
                // Unknown or empty permission types end here with a failure.
                mMethodHandleProxy.resultFail(mMethodName);
                break;
        }
    }

    /**
     * 检测相机、存储和读取手机状态权限
     */
    private void checkCameraPer() {
        // A new RxPermissions is made on every call, including each recursive call after a grant.
        RxPermissions permissionService = new RxPermissions((FlutterFragmentActivity) mActivity);
        //判断是否有权限
        boolean camera = !permissionService.isGranted(Manifest.permission.CAMERA);
        boolean storage = !permissionService.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean systemService = !permissionService.isGranted(Manifest.permission.READ_PHONE_STATE);
        // The popup is created on every call but shown only by the branch that requests a single
        // permission; the final branch never shows it.
        PermissionInsPopupWindow permissionInsPopupWindow = new PermissionInsPopupWindow(mActivity);
        // The branches form a fixed order of camera, storage, phone state. With all three missing:
        // call 1 asks for camera; after a grant call 2 asks for storage; call 3 asks for phone
        // state; call 4 reaches the final else.
        if (camera) {
            permissionInsPopupWindow.setContent("肉证通申请获取相机权限,你可以在扫码查验/单扇索证/批量索证/分割肉及副产品预包装索证/向供应商索证功能中识别二维码，OCR文字等。你还可以在其他场景中访问摄像头进行拍摄照片。");
            permissionInsPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
            //权限申请
            permissionService.request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            // 动态权限申请成功后，继续检测下一个权限
                            permissionInsPopupWindow.dismiss();
                            // Recursing re-reads all three flags, so the next missing permission
                            // is asked for next and the chain ends once none is missing.
                            checkCameraPer();
                        } else {
                            permissionInsPopupWindow.dismiss();
                            // A refusal at any step ends the chain; the later permissions are not
                            // requested.
                            mMethodHandleProxy.resultFail(mMethodName);
                            DialogUtils.getPermissionRefuseDialog(mActivity, "所需权限已被拒绝，请前往设置中手动打开相机权限才能使用该功能", new DialogUtils.ItemClickListener() {
                                @Override
                                public void onPositiveListener() {
                                    goSetting();
                                }

                                @Override
                                public void onNegativeListener() {
                                }
                            }).show();
                        }
                    });
        } else if (storage) {
            permissionInsPopupWindow.setContent("肉证通申请获取存储权限,你可以在扫码查验/单扇索证/批量索证/分割肉及副产品预包装索证/向供应商索证功能中配合二维码，OCR识别功能，对图片内容进行解析以及本地保存等。你还可以在其他场景中上传头像/证照/文件图片等功能。");
            permissionInsPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
            //权限申请
            permissionService.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            // 动态权限申请成功后，继续检测下一个权限
                            permissionInsPopupWindow.dismiss();
                            checkCameraPer();
                        } else {
                            permissionInsPopupWindow.dismiss();
                            mMethodHandleProxy.resultFail(mMethodName);
                            DialogUtils.getPermissionRefuseDialog(mActivity, "所需权限已被拒绝，请前往设置中手动打开存储权限才能使用该功能", new DialogUtils.ItemClickListener
                                    () {
                                @Override
                                public void onPositiveListener() {
                                    goSetting();
                                }

                                @Override
                                public void onNegativeListener() {

                                }
                            }).show();
                        }
                    });
        } else if (systemService) {
            // Phone state is asked last, only once camera and storage are both held.
            permissionInsPopupWindow.setContent("肉证通申请获取读取手机状态权限,以实现在扫码进行二维码，OCR文字识别的过程中，对识别解析成功率进行统计，以及读取手机型号和操作系统信息对失败原因进行记录分析。");
            permissionInsPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
            //权限申请
            permissionService.request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe(granted -> {
                        if (granted) {
                            // 动态权限申请成功后，继续检测下一个权限
                            permissionInsPopupWindow.dismiss();
                            checkCameraPer();
                        } else {
                            permissionInsPopupWindow.dismiss();
                            mMethodHandleProxy.resultFail(mMethodName);
                            DialogUtils.getPermissionRefuseDialog(mActivity, "所需权限已被拒绝，请前往设置中手动打开读取手机状态权限才能使用该功能", new DialogUtils.ItemClickListener
                                    () {
                                @Override
                                public void onPositiveListener() {
                                    goSetting();
                                }

                                @Override
                                public void onNegativeListener() {
                                }
                            }).show();
                        }
                    });
        } else {
            //权限申请
            permissionService.request(permsCamera)
                    .subscribe(granted -> {
                        if (granted) {
                            // Always true pre-M
                            if (ManExPerUtils.isManager(mActivity)) {
                                mMethodHandleProxy.resultSuccess(mMethodName, MethodHandleProxy.CODE_RESULT_SUCCESS);
                            } else {
                                mMethodHandleProxy.resultFail(mMethodName);
                            }

                        } else {
                            // Oups permission denied
                            mMethodHandleProxy.resultFail(mMethodName);
                            DialogUtils.getPermissionRefuseDialog(mActivity, "所需权限已被拒绝，请前往设置中手动打开相关权限才能使用该功能", new DialogUtils
                                    .ItemClickListener() {
                                @Override
                                public void onPositiveListener() {
                                    goSetting();
                                }

                                @Override
                                public void onNegativeListener() {

                                }
                            }).show();
                        }
                    });
        }


    }

    /**
     * Same step-by-step chain as checkCameraPer, limited to camera then storage, ending in a
     * combined request for permsCameraonly.
     */
    private void checkCameraOnlyPer() {
        RxPermissions permissionService = new RxPermissions((FlutterFragmentActivity) mActivity);
        //判断是否有权限
        boolean camera = !permissionService.isGranted(Manifest.permission.CAMERA);
        boolean storage = !permissionService.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionInsPopupWindow permissionInsPopupWindow = new PermissionInsPopupWindow(mActivity);
        // With both missing: call 1 asks for camera; after a grant call 2 asks for storage; call 3
        // reaches the final else.
        if (camera) {
            permissionInsPopupWindow.setContent("肉证通申请获取相机权限,你可以在扫码查验/单扇索证/批量索证/分割肉及副产品预包装索证/向供应商索证功能中识别二维码，OCR文字等。你还可以在其他场景中访问摄像头进行拍摄照片。");
            permissionInsPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
            //权限申请
            permissionService.request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            // 动态权限申请成功后，继续检测下一个权限
                            permissionInsPopupWindow.dismiss();
                            // Recursing re-evaluates both flags, so the storage step follows a
                            // camera grant.
                            checkCameraOnlyPer();
                        } else {
                            permissionInsPopupWindow.dismiss();
                            mMethodHandleProxy.resultFail(mMethodName);
                            DialogUtils.getPermissionRefuseDialog(mActivity, "所需权限已被拒绝，请前往设置中手动打开相机权限才能使用该功能", new DialogUtils.ItemClickListener() {
                                @Override
                                public void onPositiveListener() {
                                    goSetting();
                                }

                                @Override
                                public void onNegativeListener() {
                                }
                            }).show();
                        }
                    });
        } else if (storage) {
            permissionInsPopupWindow.setContent("肉证通申请获取存储权限,你可以在扫码查验/单扇索证/批量索证/分割肉及副产品预包装索证/向供应商索证功能中配合二维码，OCR识别功能，对图片内容进行解析以及本地保存等。你还可以在其他场景中上传头像/证照/文件图片等功能。");
            permissionInsPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
            //权限申请
            permissionService.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            // 动态权限申请成功后，继续检测下一个权限
                            permissionInsPopupWindow.dismiss();
                            checkCameraOnlyPer();
                        } else {
                            permissionInsPopupWindow.dismiss();
                            mMethodHandleProxy.resultFail(mMethodName);
                            DialogUtils.getPermissionRefuseDialog(mActivity, "所需权限已被拒绝，请前往设置中手动打开存储权限才能使用该功能", new DialogUtils.ItemClickListener
                                    () {
                                @Override
                                public void onPositiveListener() {
                                    goSetting();
                                }

                                @Override
                                public void onNegativeListener() {
                                }
                            }).show();
                        }
                    });
        } else {
            //权限申请
            permissionService.request(permsCameraonly)
                    .subscribe(granted -> {
                        if (granted) {
                            // Always true pre-M
                            mMethodHandleProxy.resultSuccess(mMethodName, MethodHandleProxy.CODE_RESULT_SUCCESS);

                        } else {
                            // Oups permission denied
                            mMethodHandleProxy.resultFail(mMethodName);
                            DialogUtils.getPermissionRefuseDialog(mActivity, "所需权限已被拒绝，请前往设置中手动打开相关权限才能使用该功能", new DialogUtils
                                    .ItemClickListener() {
                                @Override
                                public void onPositiveListener() {
                                    goSetting();
                                }

                                @Override
                                public void onNegativeListener() {

                                }
                            }).show();
                        }
                    });
        }


    }

    /**
     * 跳转设置
     */
    void goSetting(){
        // Opens the system app-details screen, where the user can turn on permissions that can no
        // longer be requested in the app.
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI tells the settings screen which app to show, in this case the
        // host activity's own package.
        localIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task rather than on top of
        // the Flutter activity's task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(localIntent);
    }
}

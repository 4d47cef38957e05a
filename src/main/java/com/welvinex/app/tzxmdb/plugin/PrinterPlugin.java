/*
 * Takes a print request from the Flutter side and turns it into one label per item. handleMethod
 * reads the serialized HashMap stored under KEY_CONTENT and parses its "contentList" JSON string
 * into PrintBean objects. For every CutMeatPrintItemBean in every bean, it queues one task on the
 * shared ThreadPool. Each task builds a TSC label in sendTscl and writes the bytes through
 * DeviceConnFactoryManager. The call's result is reported through MethodHandleProxy under the
 * incoming method name, and success is sent once the tasks are queued, before any label is
 * printed.
 */
package com.welvinex.app.tzxmdb.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.smart.command.CpclCommand;
import com.smart.command.EscCommand;
import com.smart.command.LabelCommand;
import com.welvinex.app.tzxmdb.bean.CutMeatPrintItemBean;
import com.welvinex.app.tzxmdb.bean.PrintBean;
import com.welvinex.app.tzxmdb.utils.DateUtil;
import com.welvinex.app.tzxmdb.utils.ThreadPool;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class PrinterPlugin implements MethodHandleProxy.MethodHandler {

    private Activity mActivity = null;
    /**
     * Bundle key whose value must be a serializable HashMap with a "contentList" entry holding a
     * JSON array string.
     */
    public final static String KEY_CONTENT = "print_content";
    /**
     * Overwritten on every call and used as the result key, so each reply goes back under the name
     * of the call that produced it.
     */
    private String mMethodName = "";

    private MethodHandleProxy mMethodHandleProxy = null;
    private ThreadPool threadPool;

    public PrinterPlugin(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void handleMethod(String methodName, Bundle arguments) {
        this.mMethodName = methodName;
        mMethodHandleProxy = MethodHandleProxy.getInstance();
        try {
            if (arguments == null) {
                mMethodHandleProxy.resultFail(mMethodName);
                return;
            }
            // The cast assumes a HashMap was stored; any other type throws ClassCastException,
            // which the catch below reports as a failure.
            HashMap<String, Object> map = (HashMap<String, Object>) arguments.getSerializable(KEY_CONTENT);
            String content = "";
            if (map != null && map.containsKey("contentList")) {
                content = (String) map.get("contentList");
            }
            // A missing map, a missing key and an empty string all end here as failures, before
            // any parsing.
            if (TextUtils.isEmpty(content)) {
                mMethodHandleProxy.resultFail(mMethodName);
                return;
            }
            // Malformed JSON makes fastjson throw, which lands in the catch and is reported as a
            // failure.
            List<PrintBean> printBeanList = JSONArray.parseArray(content, PrintBean.class);
            threadPool = ThreadPool.getInstantiation();
            // Null beans and beans with an empty list are skipped without error, so an array with
            // no printable items still reports success and prints nothing.
            if (printBeanList != null && printBeanList.size() > 0) {
                for (PrintBean printBean : printBeanList) {
                    if (printBean != null) {
                        if (printBean.list != null && printBean.list.size() > 0) {
                            for (CutMeatPrintItemBean cutInfo : printBean.list) {
                                // Queues one task per item; printBean and cutInfo are fresh per
                                // iteration, so each task prints its own item. The print order
                                // follows the ThreadPool's scheduling.
                                threadPool.addTask(() -> sendTscl(printBean,cutInfo));
                            }
                        }
                    }
                }
            }
            // Sent right after queuing, so success means the items were accepted, not printed;
            // errors inside sendTscl are never reported back.
            mMethodHandleProxy.resultSuccess(mMethodName, "");
        } catch (Exception e) {
            mMethodHandleProxy.resultFail(mMethodName);
        }
    }

    /**
     * CPCL指令打印小票
     */
    private void sendCpcl(PrintBean printBean,CutMeatPrintItemBean curInfo) {
        // Builds a CPCL receipt with the trace code centred, a QR code of the item URL, the
        // product name, and weight, date and producer lines at increasing y positions, then sends
        // it at once.
        CpclCommand cpclCommand = new CpclCommand();
        cpclCommand.addInitializePrinter(320, 1);
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.CENTER);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_1, 0, 0, 30, curInfo.traceCode);
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.CENTER);
        cpclCommand.addBQrcode(CpclCommand.QRCODE_LEVEL.M, CpclCommand.MODE.A, 120, 65, 2, 4, curInfo.url);
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_4, 3, 0, 85, printBean.productName);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_24,0,0,160,"产品重量：" + curInfo.weight + curInfo.unit);
        // The date comes from DateUtil.getNow3 when the command is built, not from the bean, so it
        // is the print day.
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_24,0,0,205,"生产日期：" + DateUtil.getNow3());
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_24,0,0,250,"生产单位：" + curInfo.slaughterhouseName);
        cpclCommand.addPrint();
        Vector<Byte> bt = cpclCommand.getCommand();
        DeviceConnFactoryManager.getDeviceConnFactoryManager().sendDataImmediately(bt);
    }

    private void sendTscl(PrintBean printBean,CutMeatPrintItemBean curInfo) {
        // Builds one 54 × 40 mm TSC label with a 2 mm gap: trace code on top, QR code of the URL
        // on the right, and on the left the name, weight, date and producer rows at y 74, 146, 194
        // and 242 dots.
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(54, 40);                    //设置标签尺寸
        tsc.addGap(2);
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);    //设置打印方向
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);  //查询打印机的状态
        // CLS clears the image buffer, so it must come before every drawing command or those
        // commands are wiped.
        tsc.addCls();                       //开始打印任务(清除其他打印任务)
        tsc.addReference(0, 0);             //设置原点坐标
        tsc.addTear(EscCommand.ENABLE.ON);     //撕纸模式开启
        tsc.addText(50, 26, LabelCommand.FONTTYPE.FONT_2, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, curInfo.traceCode); //打印文本
        // At x 255 the QR code sits to the right of the text column, starting on the same row as
        // the product name.
        tsc.addQRCode(255, 74, LabelCommand.EEC.LEVEL_Q, 4, LabelCommand.ROTATION.ROTATION_0, curInfo.url);                             //打印二维码
        // The name is drawn at double width and height only when it is non-empty and at most 5
        // characters. For example, a 4-character name uses MUL_2 and a 6-character name uses
        // MUL_1, which keeps long names inside the label width.
        tsc.addText(0, 74, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, (!TextUtils.isEmpty(printBean.productName) && printBean.productName.length() <= 5) ? LabelCommand.FONTMUL.MUL_2 : LabelCommand.FONTMUL.MUL_1, (!TextUtils.isEmpty(printBean.productName) && printBean.productName.length() <= 5) ? LabelCommand.FONTMUL.MUL_2 : LabelCommand.FONTMUL.MUL_1, printBean.productName); //打印产品名称，5个字以内放大两倍
        tsc.addText(0, 146, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "产品重量：" + curInfo.weight + curInfo.unit);
        tsc.addText(0, 194, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "生产日期：" + DateUtil.getNow3());
        tsc.addText(0, 242, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "生产单位：" + curInfo.slaughterhouseName);
        // Prints one set of one copy; each item gets its own command stream and so its own label.
        tsc.addPrint(1, 1);                     //打印标签
        Vector<Byte> datas = tsc.getCommand();
        // Runs on a ThreadPool thread, so several items may reach the printer connection close
        // together.
        DeviceConnFactoryManager.getDeviceConnFactoryManager().sendDataImmediately(datas);
    }

    /**
     * 打印只含追溯码的标签
     */
    private void sendTscl2(PrintBean printBean,CutMeatPrintItemBean curInfo) {
        // Builds a label carrying only the trace code at the top-left, with peel and tear modes
        // off and code page PC437, then beeps after printing.
        LabelCommand tsc = new LabelCommand();
        // 设置标签纸大小
        tsc.addSize(54, 40);
        // 设置打印方向
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        // 设置原点坐标
        tsc.addReference(0, 0);
        tsc.addPeel(EscCommand.ENABLE.OFF);
        tsc.addTear(EscCommand.ENABLE.OFF);
        tsc.addCodePage(LabelCommand.CODEPAGE.PC437);
        // CLS is placed after the setup commands and before the text, so the setup still applies
        // while the buffer starts empty.
        tsc.addCls();
        tsc.addText(0, 5, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, curInfo.traceCode);
        // 打印标签份数
        tsc.addPrint(1, 1);
        // 蜂鸣提示
        tsc.addSound(2, 100);
        Vector<Byte> datas = tsc.getCommand();
        DeviceConnFactoryManager.getDeviceConnFactoryManager().sendDataImmediately(datas);
    }
}

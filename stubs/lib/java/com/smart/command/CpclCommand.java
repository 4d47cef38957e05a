// Stand-in for the printer SDK's CpclCommand (not served): builds CPCL receipt commands as GB18030 bytes.
package com.smart.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class CpclCommand {
    private static final Charset PRINTER_CHARSET = Charset.forName("GB18030");

    private final Vector<Byte> command = new Vector<>();

    public enum ALIGNMENT {
        CENTER, LEFT
    }

    public enum TEXT_FONT {
        FONT_1(1), FONT_4(4), FONT_24(24);

        private final int value;

        TEXT_FONT(int value) {
            this.value = value;
        }
    }

    public enum QRCODE_LEVEL {
        M
    }

    public enum MODE {
        A
    }

    private void addStrToCommand(String str) {
        for (byte b : str.getBytes(PRINTER_CHARSET)) {
            command.add(b);
        }
    }

    /**
     * 标签高度（点）与打印份数，200 dpi
     */
    public void addInitializePrinter(int height, int quantity) {
        addStrToCommand("! 0 200 200 " + height + " " + quantity + "\r\n");
    }

    public void addJustification(ALIGNMENT alignment) {
        addStrToCommand(alignment.name() + "\r\n");
    }

    public void addText(TEXT_FONT font, int size, int x, int y, String text) {
        addStrToCommand("TEXT " + font.value + " " + size + " " + x + " " + y + " " + text + "\r\n");
    }

    /**
     * 二维码：模型 model，单元宽度 unit（点）
     */
    public void addBQrcode(QRCODE_LEVEL level, MODE mode, int x, int y, int model, int unit, String data) {
        addStrToCommand("B QR " + x + " " + y + " M " + model + " U " + unit + "\r\n"
                + level.name() + mode.name() + "," + data + "\r\n" + "ENDQR\r\n");
    }

    public void addPrint() {
        addStrToCommand("PRINT\r\n");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}

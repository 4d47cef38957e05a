// Stand-in for the printer SDK's LabelCommand (not served): builds TSPL label commands as GB18030 bytes.
package com.smart.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class LabelCommand {
    private static final Charset PRINTER_CHARSET = Charset.forName("GB18030");

    private final Vector<Byte> command = new Vector<>();

    public enum DIRECTION {
        FORWARD(0);

        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    /**
     * ON asks for the status byte at once (<ESC>!?).
     */
    public enum RESPONSE_MODE {
        ON
    }

    public enum FONTTYPE {
        FONT_2("2"), SIMPLIFIED_CHINESE("TSS24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public enum FONTMUL {
        MUL_1(1), MUL_2(2);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }
    }

    public enum EEC {
        LEVEL_Q("Q");

        private final String value;

        EEC(String value) {
            this.value = value;
        }
    }

    public enum CODEPAGE {
        PC437(437);

        private final int value;

        CODEPAGE(int value) {
            this.value = value;
        }
    }

    private void addStrToCommand(String str) {
        for (byte b : str.getBytes(PRINTER_CHARSET)) {
            command.add(b);
        }
    }

    /**
     * 标签尺寸，单位毫米
     */
    public void addSize(int width, int height) {
        addStrToCommand("SIZE " + width + " mm," + height + " mm\r\n");
    }

    /**
     * 标签间隙，单位毫米
     */
    public void addGap(int gap) {
        addStrToCommand("GAP " + gap + " mm,0 mm\r\n");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addStrToCommand("DIRECTION " + direction.value + "," + mirror.value + "\r\n");
    }

    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        command.add((byte) 0x1B);
        command.add((byte) '!');
        command.add((byte) '?');
    }

    public void addCls() {
        addStrToCommand("CLS\r\n");
    }

    public void addReference(int x, int y) {
        addStrToCommand("REFERENCE " + x + "," + y + "\r\n");
    }

    public void addTear(EscCommand.ENABLE enable) {
        addStrToCommand("SET TEAR " + enable.name() + "\r\n");
    }

    public void addPeel(EscCommand.ENABLE enable) {
        addStrToCommand("SET PEEL " + enable.name() + "\r\n");
    }

    public void addCodePage(CODEPAGE page) {
        addStrToCommand("CODEPAGE " + page.value + "\r\n");
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale,
                        String text) {
        addStrToCommand("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + ","
                + xScale.value + "," + yScale.value + ",\"" + text + "\"\r\n");
    }

    /**
     * 二维码：纠错级别、单元宽度（点）、自动编码
     */
    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String data) {
        addStrToCommand("QRCODE " + x + "," + y + "," + level.value + "," + cellWidth + ",A,"
                + rotation.value + ",\"" + data + "\"\r\n");
    }

    /**
     * 打印 m 组，每组 n 张
     */
    public void addPrint(int m, int n) {
        addStrToCommand("PRINT " + m + "," + n + "\r\n");
    }

    /**
     * 蜂鸣：音量级别、时长
     */
    public void addSound(int level, int interval) {
        addStrToCommand("SOUND " + level + "," + interval + "\r\n");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}

/*
 * Holds the one printer connection that ConnectPlugin opens and PrinterPlugin writes to. A Build
 * names the connection (Bluetooth and the printer's MAC address) and build() makes it the current
 * manager. openPort connects an RFCOMM socket on the serial port profile and starts the reader
 * thread that takes in what the printer sends back (its status byte after a status query).
 */
package com.welvinex.app.tzxmdb.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

public class DeviceConnFactoryManager {
    private static final String TAG = DeviceConnFactoryManager.class.getSimpleName();
    /**
     * 串口服务（SPP）
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static DeviceConnFactoryManager deviceConnFactoryManager;

    public enum CONN_METHOD {
        BLUETOOTH
    }

    private final CONN_METHOD connMethod;
    private final String macAddress;
    /**
     * The open port, null until openPort succeeds and after ConnectPlugin closes it.
     */
    public volatile BluetoothPort mPort;
    public volatile PrinterReader reader;

    private DeviceConnFactoryManager(Build build) {
        this.connMethod = build.connMethod;
        this.macAddress = build.macAddress;
    }

    public static DeviceConnFactoryManager getDeviceConnFactoryManager() {
        return deviceConnFactoryManager;
    }

    /**
     * 打开端口；成功后开始读取打印机返回的数据
     */
    public void openPort() {
        if (connMethod == CONN_METHOD.BLUETOOTH) {
            BluetoothPort port = new BluetoothPort(macAddress);
            if (port.openPort()) {
                // The reader is set before the port, so whoever sees the port also finds the reader.
                reader = new PrinterReader(port);
                reader.start();
                mPort = port;
            }
        }
    }

    /**
     * 立即发送数据
     */
    public void sendDataImmediately(Vector<Byte> data) {
        BluetoothPort port = mPort;
        if (port == null) {
            Log.e(TAG, "Port is not open");
            return;
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        port.writeDataImmediately(bytes);
    }

    public static class Build {
        private CONN_METHOD connMethod;
        private String macAddress;

        public Build setConnectMethod(CONN_METHOD connMethod) {
            this.connMethod = connMethod;
            return this;
        }

        public Build setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public DeviceConnFactoryManager build() {
            deviceConnFactoryManager = new DeviceConnFactoryManager(this);
            return deviceConnFactoryManager;
        }
    }

    /**
     * 蓝牙端口
     */
    public static class BluetoothPort {
        private final String macAddress;
        private BluetoothSocket socket;
        private InputStream inputStream;
        private OutputStream outputStream;

        BluetoothPort(String macAddress) {
            this.macAddress = macAddress;
        }

        boolean openPort() {
            try {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                socket.connect();
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Bluetooth connection to " + macAddress + " failed", e);
                closePort();
                return false;
            }
        }

        void writeDataImmediately(byte[] data) {
            try {
                outputStream.write(data);
                outputStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Sending to the printer failed", e);
            }
        }

        int readData(byte[] buffer) throws IOException {
            return inputStream.read(buffer);
        }

        public void closePort() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Closing the Bluetooth socket failed", e);
            }
            socket = null;
        }
    }

    /**
     * 读取打印机返回的数据
     */
    public static class PrinterReader extends Thread {
        private final BluetoothPort port;
        private volatile boolean isRun = true;

        PrinterReader(BluetoothPort port) {
            this.port = port;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[100];
            try {
                while (isRun) {
                    int len = port.readData(buffer);
                    if (len < 0) {
                        break;
                    }
                    for (int i = 0; i < len; i++) {
                        // 0 means ready; bits flag head open, paper jam, out of paper, out of
                        // ribbon, pause and printing.
                        Log.i(TAG, "Printer status: " + Integer.toHexString(buffer[i] & 0xFF));
                    }
                }
            } catch (IOException e) {
                // The port was closed or the connection dropped.
                Log.i(TAG, "Printer reader stopped: " + e.getMessage());
            }
        }

        public void cancel() {
            isRun = false;
        }
    }
}

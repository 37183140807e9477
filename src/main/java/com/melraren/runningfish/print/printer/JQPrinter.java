package com.melraren.runningfish.print.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.melraren.runningfish.print.cpcl.CPCL;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印机：通过RFCOMM串口连接打印机，用CPCL指令打印
 */
public class JQPrinter {
	// 蓝牙串口服务的UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public boolean isOpen = false;
	public CPCL cpcl;
	private Printer_define.PRINTER_MODEL model;
	private BluetoothSocket socket;
	private OutputStream out;

	public JQPrinter(Printer_define.PRINTER_MODEL model) {
		this.model = model;
	}

	/**
	 * 等待蓝牙打开，最多等待ms毫秒
	 */
	public boolean waitBluetoothOn(int ms) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		long end = System.currentTimeMillis() + ms;
		while (adapter != null && !adapter.isEnabled()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return adapter != null;
	}

	/**
	 * 连接指定地址的打印机
	 */
	public boolean open(String address) {
		try {
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			out = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			close();
			return false;
		}
		cpcl = new CPCL(out);
		isOpen = true;
		return true;
	}

	/**
	 * 唤醒打印机：发送一个空字节
	 */
	public boolean wakeUp() {
		if (!isOpen) {
			return false;
		}
		try {
			out.write(0);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean close() {
		isOpen = false;
		out = null;
		if (socket == null) {
			return true;
		}
		try {
			socket.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			socket = null;
		}
	}
}

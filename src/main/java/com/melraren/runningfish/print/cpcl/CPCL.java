package com.melraren.runningfish.print.cpcl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * CPCL指令：页面、线条、文字、条码，指令文本以GBK编码写入打印机
 */
public class CPCL {
	private static final Charset GBK = Charset.forName("GBK");
	private final OutputStream out;
	// 本页指令是否都已写出
	private boolean ok = true;

	public final Page page = new Page();
	public final Graphic graphic = new Graphic();
	public final Text text = new Text();
	public final Barcode barcode = new Barcode();

	public CPCL(OutputStream out) {
		this.out = out;
	}

	private void write(String command) {
		try {
			out.write((command + "\r\n").getBytes(GBK));
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
	}

	public class Page {
		/**
		 * 开始一页：高度h点，宽度w点，打印n份
		 */
		public void start(int h, int w, int n) {
			ok = true;
			write("! 0 200 200 " + h + " " + n);
			write("PAGE-WIDTH " + w);
		}

		// 打印后走纸到下一页
		public void feed() {
			write("FORM");
		}

		public boolean print() {
			write("PRINT");
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				ok = false;
			}
			return ok;
		}
	}

	public class Graphic {
		public void line(int x0, int y0, int x1, int y1, int width) {
			write("LINE " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + width);
		}
	}

	public class Text {
		// 16点阵字体55，24点阵字体24
		private int font = 55;
		private int rotate = 0;

		/**
		 * 设置字体：字高size点，旋转n（0..3，每级90度），是否粗体，是否下划线
		 */
		public void setFont(int size, int n, boolean bold, boolean underline) {
			int dots = size <= 20 ? 16 : 24;
			font = dots == 16 ? 55 : 24;
			rotate = n % 4;
			int mag = Math.max(1, Math.round((float) size / dots));
			write("SETMAG " + mag + " " + mag);
			write("SETBOLD " + (bold ? 1 : 0));
			write("UNDERLINE " + (underline ? "ON" : "OFF"));
		}

		public void drawOut(int x, int y, String str) {
			String cmd = rotate == 0 ? "TEXT" : "TEXT" + rotate * 90;
			write(cmd + " " + font + " 0 " + x + " " + y + " " + str);
		}
	}

	public class Barcode {
		/**
		 * Code128条码：左上角(x,y)，高h点，窄条宽n点
		 */
		public void code128(int x, int y, int h, int n, String data) {
			write("BARCODE 128 " + n + " 1 " + h + " " + x + " " + y + " " + data);
		}
	}
}

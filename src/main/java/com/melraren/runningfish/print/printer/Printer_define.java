package com.melraren.runningfish.print.printer;

/**
 * 打印机相关定义
 */
public class Printer_define {
	// 打印机型号
	public enum PRINTER_MODEL {
		EXP341
	}
}

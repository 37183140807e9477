/*
 * Serializable wrapper that carries a single public int timeout value as an object.
 */
package net.tsz.afinal.http;

import java.io.Serializable;

public class TimeOut implements Serializable{

	/**
	 * 序列化标志
	 */
	private static final long serialVersionUID = -8047942197434820064L;
	public int timeOut;
	public TimeOut(int timeOut){
		this.timeOut = timeOut;
	}
}

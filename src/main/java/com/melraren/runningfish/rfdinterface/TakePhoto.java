package com.melraren.runningfish.rfdinterface;

public interface TakePhoto {

	/**
	 * 拍照
	 */
	public void takePhoto();

	/**
	 * 查看指定id图片
	 * 
	 * @param id
	 */
	public void showPhoto(int id);

	/**
	 * 删除指定图片
	 * 
	 * @param id
	 */
	public void deletePhoto(int id);

}

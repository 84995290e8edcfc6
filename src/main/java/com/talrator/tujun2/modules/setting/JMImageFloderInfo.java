/*
 * Holds one album folder's path, display name, first image path and image count.
 */
package com.talrator.tujun2.modules.setting;

/**
 * 相册中的一个图片文件夹：路径、名称、第一张图片和图片数
 */
public class JMImageFloderInfo {

	private String dir;
	private String firstImagePath;
	private String name;
	private int count;

	public JMImageFloderInfo() {

	}

	public String getDir() {
		return dir;
	}

	/**
	 * 同时取路径最后一段作为文件夹名
	 */
	public void setDir(String dir) {
		this.dir = dir;
		// The name is the text after the last slash, so "/sdcard/DCIM/Camera" gives "Camera"; a
		// path without a slash is kept whole.
		this.name = dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

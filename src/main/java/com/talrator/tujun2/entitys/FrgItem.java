package com.talrator.tujun2.entitys;

/**
 * Pairs a position index with a display name; defaults are 0 and "".
 */
public class FrgItem {
	/**
	 * @param index 角标
	 * @param name 名称
	 */
	public FrgItem(int index, String name) {
		super();
		this.index = index;
		this.name = name;
	}

	public int index = 0;
	public String name = "";
}

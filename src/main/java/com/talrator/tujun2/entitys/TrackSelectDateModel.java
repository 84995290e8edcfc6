/*
 * Holds one date choice for track comparison: display text, time value and a flag.
 */
package com.talrator.tujun2.entitys;

/**
 * 获取对比查询时间tk
 */
public class TrackSelectDateModel {
		public String text;
		public long time;
		public boolean flag;
		public TrackSelectDateModel(String text, long time, boolean flag) {
			this.text = text;
			this.time = time;
			this.flag = flag;
		}
}

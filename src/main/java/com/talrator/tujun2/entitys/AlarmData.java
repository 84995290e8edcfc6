/*
 * Holds shared constants for alarm handling: broadcast action strings, alarm type ids, screen
 * codes for alarm lists and settings, and request keys for push messages. It also holds static
 * boolean flags that any code in the process can set to mark which alarm type was chosen.
 */
package com.talrator.tujun2.entitys;

/**
 * 报警信息常量
 * 以下常量，请勿改动
 */
public class AlarmData {

	//固定的报警提示广播接受信息
	public static final String ALARM_ACTION = "com.talrator.tujun2.modules.jpush.ALARM_ACTION";
	//报警信息开关
	public static final String ALARM_CTRL_ACTION = "com.talrator.tujun2.modules.jpush.ALARM_CTRL_ACTION";

	public static final String ALARM_TYPE = "id";
	//围栏
	public static final String FENCE_TYPE_ID = "geozone";
	
	//其他
	public static final String OTHER_TYPE_ID = "other";
	
	//点击报警信息，进入列表
    public final static int ALARM_MSG_LIST_ODB = 1;
    /**
     * Screen codes 1 to 7 are distinct ints, so code that compares against them depends on each
     * value staying unique.
     */
    public final static int ALARM_MSG_LIST_FENCE = 2;
    public final static int ALARM_MSG_LIST_OTHER = 3;
    
    //进入报警信息设置页面
    public final static int ALARM_MSG_LIST_SETTING = 4;
    //消息接受页面
    public static final int ALARM_MSG_TYPE_TO_RECEIVE = 5;
    
    //点击报警信息中具体设置页面
    public static final int ALARM_TYPE_DETAIL_SETTING = 6;
    
    //超速信息
    public static final int ALARM_MSG_LIST_OVER_SPEED = 7;
    
    //点击报警信息类型
    public static final String ODB_TYPE_ID = "obd";
    /**
     * These flags are mutable static state shared by the whole process; each starts false and
     * belongs to no instance.
     */
    public static boolean typeObd = false;
    public static boolean  typeOther = false;
    public static boolean  typeFence = false;
    //超速信息类型
    public static final String OVER_SPEED_TYPE_ID = "overSpeed";
    public static boolean  overSpeed = false;
    //消息中心类型
    public static boolean  typeMsgCenter = false;
    
    
    //推送消息的请求值
    public static final String PAGER = "pager";
    public static final String USERID = "userId";
}

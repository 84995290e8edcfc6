package com.talrator.tujun2.entitys;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 请求实体类
 *
 */
public class ATParams {

	/**
	 * 基类
	 * @param <T>
	 */
	public class BaseBean<T> {
		/**
		 * ObjectHttpResponseHandler overwrites this with RetCode.getCodeMsg(code) after parsing,
		 * so any msg sent by the server is never seen by onSuccess.
		 */
		public String msg;//成功为null,失败为错误原因，不能为null
		/**
		 * Parsed by Gson; a missing code reads as 0, which counts as success.
		 */
		public int code;//0成功
		public T data;//数据
	}

	/**
	 * 汽车类型、状态
	 *
	 */
	public class CarType implements Serializable{
		public String imei;//车辆识别号(设备IMEI)
		public String mcType;//四轮车,2为哪吒摩托车
		public String sfVersion;//00：有ACC熄火（默认），01无ACC熄火
		public String vehicleIcon;//车辆图标：01表示国产车，02表示进口车，
	}	

	/**
	 * 登录成功反馈数据
	 */
	public class LoginRspData {	
		public String account;//account string 帐号
		public String address;//string 联系地址 
		public String birth;//string 生日 
		public String creationDate;//date 创建时间
		public String displayFlag;//string 保留 
		public String enabledFlag;//string 状态 Y
		public String headPicId;//string 头像id 
		public String id;//string 用户id
		public String name;//string 名字
		public String orgId;//string 组织机构id
		public String phone="";
		public String plat;//string 平台 01
		public String sex;//string 性别 01
		public String status;//string 状态 01表示正常，02表示禁用，03表示过期
		public String type;//string 用户类型：01表示管理员，02表示子帐号
		public String updatedBy;//string 保留

	}

	/**
	 * 返回密码
	 */
	public class SetPasswordRspData {
		public String account;//账号
		public String displayFlag;//保留字段
		public String enabledFlag;//状态
		public String id;//用户id
		public String lastLoginTime;//最后一次登陆时间
		public String password;//密码
		public String phone;//手机号
		public String roleCode;//角色
		public String status;//状态
		public String type;//类型
	}
	/**
	 * 获取车辆，设备信息
	 *
	 */
	public class CarInfo {     //用户绑定的车辆信息   监控中车辆下拉菜单
		public String brandIcon;// brand_icon;//varchar(10) 车辆图标
		public String carModels;// car_models;//varchar(255) 车辆型号
		public long createTime;// create_time;//date 创建时间
		public String deviceName;// device_name;//varchar(20) 设备名字
		public String distance;// distance;//double 单位KM 行驶的历程默认
		public String engineNum;// engine_num;//varchar(20) 发动机号码
		public long expireTime;// expire_time;//date GPS服务到期时间
		public String fortification;// fortification;//varchar(255) 设防/撤防状态
		public String id;// id;//varchar(50) 车辆编号
		public String imei;// imei;//varchar(50) imei
		public String plateNum;// plate_num;//varchar(20) 车架号
		public String simPhone;// sim_phone;
		public String type;// type;//1自定义 0默认系统机型

	}
	/**
	 * 车辆运行状态
	 *
	 */
	public static class CarState {
		public String custTips; //车辆状态描述
		public int defense; //设防状态，1设防，0撤防
		public int onlineStatus; //在线状态，1在线,0离线
		public int trunk; //后备箱状态，1表示打开，0表示关闭
		public int relay;
		public int leftfw; //左前窗
		public int leftrw; //左后窗
		public int rightfw;// 右前窗
		public int rightrw; //右后窗
		public int leftfd;//左前门
		public int leftrd;//左后门
		public int rightfd;//右前门
		public int rightrd;//右后门
		public int burglar;//防盗状态，1开启，0关闭
		public String  findcar;
		public int engine;//车辆引擎
		public int code;//gps

	}
	/**
	 * 摩托车运行状态数据
	 *
	 */
	public static class MotorState {
		public int fortifyStatus; //设防:0 未设防 class=num1
		public String custTips; //车辆状态描述
		public int onlineStatus; //在线状态，1在线,0离线
		public int accStatus; //启动：0 关闭 1 开启 class=num1
		public String time; //gps时间
		public int oilEleStatus; //油电:0 关闭 1 开启 class=num1
		public int code;//gps
	}

	/**
	 * Serializable so saveCarToFile can store it through FileUtil.putObject; renaming or retyping
	 * fields can break reading a previously saved file.
	 */
	public static class Car implements Serializable{		 
		public int acc; //0为关闭，1为打开
		public String addres; //车辆当前地址
		public String carModels;//车辆型号
		public String createTime;//创建时间
		public String deviceName;//设备名字
		public String direction; //方向
		public double gpsSpeed;//速度
		public String id;
		public String imei;
		public double lat;
		public double lng;
		public String time;//定位时间
		public String url; //车辆图片地址
		public String vechleNumber;
		/**
		 * Defaults to an empty string so callers get "" rather than null when the server omits it.
		 */
		public String type="";
		public String vehicleIcon;
		public String plateNum="";
		/**
		 * Note the meaning here is inverted compared with onlineStatus in CarState and MotorState,
		 * where 1 means online.
		 */
		public int status;//0为在线，1为离线

		/**
		 * Keeps only one car: each call overwrites the file named after this class under the app's
		 * files directory.
		 */
		public static void saveCarToFile(Car vt){
			File f = new File(TujunApp.instance.getFilesDir(), Car.class.getName());
			FileUtil.putObject(f.getAbsolutePath(), vt);
		}

		public static Car getCar(){
			File f = TujunApp.instance.getFileStreamPath(Car.class.getName());
			if (f.exists()) {
				// Reads the file under the same name that saveCarToFile writes, so the two must
				// keep using Car.class.getName(); with no file yet this returns null instead of
				// failing.
				return (Car)FileUtil.getObject(TujunApp.instance.getFileStreamPath(Car.class.getName()).getAbsolutePath());
			}
			return null;
		}

		/**
		 * Returns the first car in the global list whose imei matches, or null if none does or the
		 * list is empty; a car with a null imei throws NullPointerException here.
		 */
		public static Car getImeiCar(String imei){
			Car c = null;
			for (Car car : GlobalParams.instance.mAllCarList) {//所有车的集合
				// The list element's imei is the receiver, so a null imei argument just never
				// matches.
				if(car.imei.equals(imei)){
					c = car;
					break;
				}
			}
			return c;
		}
	}
	/**
	 * 车辆对应报警信息
	 *
	 */
	public static class AlarmInfo {
		public String alarmType;
		public String content;
		public String id;
		public String imei;
		public int isRead;//0：未阅读，1：已阅读
		public String pushTime;
		public String typeName;
		public String updationDate;
		public String userId;
		public int enableFlag;
		public String statusName = "";
		public String devName = "";
	}


	public class AlarmSettingInfo {
		public int enabledFlag;
		public String id;
		public int isCheck;// 1 = 选中
		public int key;
		public String parentId;
		public String value;
		@Override
		public String toString() {
			return "AlarmSettingInfo [enabledFlag=" + enabledFlag + ", id=" + id
					+ ", isCheck=" + isCheck + ", key=" + key + ", parentId="
					+ parentId + ", value=" + value + "]";
		}

	}

	/**
	 * 报警提醒配置（getConfigure / editConfigure）
	 */
	public static class Configure {
		public String id;
		public String message;	// "1" 接收新消息
		public String sound;	// "1" 声音
		public String shock;	// "1" 振动
		public String dayall;	// "1" 全天提醒
		public String startTime;
		public String endTime;
		public String createat;
		public String enableFlag;
		public String userAccount;
		public String userId;
		public String trunk;
		public String fortified;
	}

	/**
	 * 报警信息
	 * @param <E>
	 */
	public class AlarmMsg<E> {
		public int currentPage;	//当前页
		public int endRow;	//最后记录
		public int pageSize;
		public int startRow;	//起始记录
		public int totalPage;	//总页数
		public int totalRecord;	//总记录
		public List<E> result;	//信息列表{报警信息类}
		@Override
		public String toString() {
			return "AlarmMsg [currentPage=" + currentPage + ", endRow="
					+ endRow + ", pageSize=" + pageSize + ", startRow="
					+ startRow + ", totalPage=" + totalPage + ", totalRecord="
					+ totalRecord + ", result=" + result + "]";
		}

	}

	public class AlarmType {

		public int enableFlag;
		public String id;
		public int key;
		public String value;

		@Override
		public String toString() {
			return "AlarmType [enableFlag=" + enableFlag + ", id=" + id
					+ ", key=" + key + ", value=" + value + "]";
		}
	}

	/**
	 * 指令
	 *
	 */
	public static class Command implements Serializable{

		public String userId;
		public String code;
		public String codeName;//指令
		public String defualtCode;
		public int id;
		public int sendStatus;
		public String param;//参数
		public String num;
		public String cmd;
		public String isUsePwd;
		public String remarks;
		public String temp;
		public String time;

	}

	/**
	 * 地理围栏实体
	 */
	public class GEOBean {
		public String addres;
		public BackGeom backGeom;
		public int code;
		public String createAt;
		public String fenId;
		public Geom geom;
		public String geozId;
		public String id;
		public String mapType;
		public String remark;
		public int scale;
		public String userId;
	}
	public class Geom{
		public String radius;
		public String type;
		public List<GeomPoint> point;//围栏坐标列表
	}
	public class BackGeom{
		public String radius;
		public String type;
		public List<GeomPoint> point;//围栏坐标列表
	}

	/**
	 * 汽车品牌
	 * 
	 *
	 */
	public class CarBrand {

		public String bFirst;//	汽车品牌show字母
		public int enabledFlag;
		public int fid;
		public String ico;
		public String id;
		public String name;//	汽车品牌show名字
		public int seriesOrder;
		public int seriesState;//	车系可用状态（1-可用 0—不可用）
		public int type;//	汽车品牌show类型：自定义，系统（/系统）
	}

	/**
	 * 地理围栏坐标
	 *
	 */
	public class GeomPoint{

		public double lat;	//坐标值
		public double lng;

	}

	/**
	 * 分页信息
	 *
	 */
	public class MsgInfo<T> {
		public String currentPage;
		public String endRow;
		public String pageSize;
		public String startRow;
		public String totalPage;
		public String totalRecord;
		public List<T> result;
	}


    /**
     *  车辆跟踪界面消息，报警信息、 系统消息
     *
     */
	public class MsgRes {

		public String content;	//消息内容
		public String enabledFlag;	//参数
		public String id;//	id
		public String imei;	//车编号
		public String isRead;
		public String status;
		public String statusName;//	状态名
		public String time;
		public String type;
		public String typeName;//	消息类型
		public String devName = "";

	}

	/**
	 * 获取车历程
	 * 
	 *
	 */
	public class Segments implements Serializable{

		/**
		 * Primitive doubles and longs cannot hold null, so a null from the server arrives here as
		 * 0.
		 */
		public double avgFuel;						//失败返回null
		public double avgSpeed;						//失败返回null
		public double distance;						//失败返回null
		public long time;								//失败返回null
		public List<Segment> segment;

	}

	/**
	 * 获取车历程
	 * 
	 *
	 */
	public class Segment implements Serializable{

		public String imei;//			车辆识别号(设备IMEI)
		public double avgSpeed;//			役驶时平均车速，单位km/h
		public String startTime;//			役驶开始的时间，格式：YYYY-MM-DD HH:MM:SS
		public String endTime;//			役驶结束的时间，格式：YYYY-MM-DD HH:MM:SS
		public double distance;//			役驶的历程，单位km
		/**
		 * Primitive double, so a null value from the server reads as 0.
		 */
		public double fuel;//			役驶时消耗的油量（单位L）,有可能为NULL
		/**
		 * Kept as a String, so a null from the server stays null; check it before parsing.
		 */
		public String avgFuel;//			役驶时平均油耗 100公里/升 ,有可能为NULL
		public String startLng;//			起点坐标经度（X）
		public String startLat;//			起点坐标纬度（Y）
		public String endLng;//			终点坐标经度（X）
		public String endLat;//			终点坐标纬度（Y）
		public String lastLng;//			最后一个点的经度（X）
		public String lastLat;//			最后一个点的纬度（Y）
		public String startAddr;//			起点地址
		public String endAddr;//			终点地址
		public int rapida;//			急加速次数
		public int rapidd;//			急减速次数
		public int speeding;//			超速次数
		public int stopacc;//			急刹车次数
		public int runTimeSecond;//			时长：驾驶时间
		public String enabledFlag;//			参数
		public String endFlag;//			参数
	}

	/**
	 * 车辆历程 里程
	 *
	 */
	public class Track implements Serializable{

		public int direction;
		public double gpsSpeed;
		public String gpsTime;
		public double lat;
		public double lng;
		
		/**
		 * Explicit no-argument constructor, so instances can be created without arguments.
		 */
		public Track(){
		}
	}

}

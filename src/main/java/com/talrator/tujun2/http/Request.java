/*
 * Builds and sends every server call the app makes: each public static method fills a fresh list
 * of name/value pairs and hands it, with the caller's handler, to HttpUtils. Every list starts
 * with the shared "ver" pair from appendBaseParams, then a "method" pair naming the server
 * operation, then that call's own fields. The account and registration calls pass the path "/reg"
 * explicitly, while the device, alarm, geozone and track calls use the HttpUtils overloads without
 * a path. The class keeps no state of its own, and results reach the caller only through the
 * handler.
 */
package com.talrator.tujun2.http;

import android.content.Context;

import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.util.HttpUtils;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.TimeZoneUtil;
import com.talrator.tujun2.util.TwoValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通讯接口
 */
public class Request {

    /**
     * 添加共同参数。像接口版本之类。
     * @param params
     */
    private static void appendBaseParams(List<TwoValues<String, String>> params) {
        params.add(new TwoValues<String, String>("ver", "1"));//接口版本
    }

    /**
     * Logs the raw zone id from TimeZoneUtil, then sends the result of TimeZoneUtil.hourOffset as text;
     * appending "" turns whatever hourOffset returns into its string form.
     */
    private static String getTimeZone(){
        String timeZone = TimeZoneUtil.getCurrentTimeZone();
        LogUtil.log("timeZone=" + timeZone);
        return TimeZoneUtil.hourOffset(timeZone) + "";
    }

    /**
     * The only call that also sends the UI language and the device time zone alongside the
     * credentials. Language is read from the application instance, not from ctx, so it follows the
     * app-wide configuration whichever context the caller passes. Both values are computed again
     * on each login rather than cached.
     */
    public static void login(Context ctx, String account, String password, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>> handler) {
        final String fun = "/reg";

        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);
        params.add(new TwoValues<String, String>("method", "login"));
        params.add(new TwoValues<String, String>("account", account));
        params.add(new TwoValues<String, String>("password", password));
        // getLanguage reduces any locale to "zh" or "en". For example, a device set to Chinese
        // sends "zh", and one set to French sends "en".
        params.add(new TwoValues<String, String>("language", getLanguage(TujunApp.instance)));
        // The key is the plural "timeZones", and the value is the text form of
        // TimeZoneUtil.hourOffset produced by getTimeZone.
        params.add(new TwoValues<String, String>("timeZones", getTimeZone()));

        // POST to "/reg": the password travels in the parameter list, not in the path.
        HttpUtils.httpPost(ctx, fun, params, handler);
    }

    /**
     * Sends one GET to "/reg" with method "sendSmsVaidCode". The account argument goes out under
     * the key "phone", so callers must pass the phone number used as the account.
     */
    public static void sendSmsVaidCode(Context ctx, String account, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        final String fun = "/reg";

        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);
        params.add(new TwoValues<String, String>("method", "sendSmsVaidCode"));
        params.add(new TwoValues<String, String>("phone", account));

        HttpUtils.httpGet(ctx, fun, params, handler);
    }

    /**
     * Sends the same two fields as sendSmsVaidCode, but with the method value "forgetValid". The
     * two differ only in that value, so the server decides which kind of code to send.
     */
    public static void forgetValid(Context ctx, String account, ObjectHttpResponseHandler<ATParams.BaseBean> handler){
        final String fun = "/reg";

        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);
        params.add(new TwoValues<String, String>("method", "forgetValid"));
        params.add(new TwoValues<String, String>("phone", account));

        HttpUtils.httpGet(ctx, fun, params, handler);
    }

    /**
     * Asks "/reg" for a code with method "registerValid", passing only the phone. Like the other
     * code-related calls it uses GET, so the phone number appears in the query that HttpUtils
     * builds.
     */
    public static void getVerifyCode(Context ctx, String phone, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        final String fun = "/reg";

        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);
        params.add(new TwoValues<String, String>("method", "registerValid"));
        params.add(new TwoValues<String, String>("phone", phone));

        HttpUtils.httpGet(ctx, fun, params, handler);
    }

    /**
     * Sends the phone and the code the user typed under method "registerReview". The phone must
     * match the one passed to getVerifyCode, because only the pair identifies the check.
     */
    public static void checkVerifyCode(Context ctx, String phone, String validCode, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        final String fun = "/reg";

        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);
        params.add(new TwoValues<String, String>("method", "registerReview"));
        params.add(new TwoValues<String, String>("phone", phone));
        params.add(new TwoValues<String, String>("validCode", validCode));

        HttpUtils.httpGet(ctx, fun, params, handler);
    }

    /**
     * Completes the phone and password pair with method "registerPhone" as a POST. Apart from
     * login and resetPassWord, it is the only "/reg" call that carries a password.
     */
    public static void setPassword(Context ctx, String phone, String password, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        final String fun = "/reg";

        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);
        params.add(new TwoValues<String, String>("method", "registerPhone"));
        params.add(new TwoValues<String, String>("phone", phone));
        params.add(new TwoValues<String, String>("password", password));

        HttpUtils.httpPost(ctx, fun, params, handler);
    }

    /**
     * Sends no userId or phone, only "name", "address" and "email" under method "editUser". Which
     * user is edited is therefore left to whatever HttpUtils or the session supplies.
     */
    public static void setUserInfo(Context ctx, String name, String address, String email, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);
        params.add(new TwoValues<String, String>("method", "editUser"));
        params.add(new TwoValues<String, String>("name", name));
        params.add(new TwoValues<String, String>("address", address));
        params.add(new TwoValues<String, String>("email", email));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Unlike setPassword, this adds the "validCode" from the forgetValid flow alongside the new
     * password. The fun variable is declared after appendBaseParams, but it is used only in the
     * final call, so that position has no effect.
     */
    public static void resetPassWord(Context ctx, String phone, String password, String validCode, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        final String fun = "/reg";

        params.add(new TwoValues<String, String>("method", "resetPassword"));
        params.add(new TwoValues<String, String>("phone", phone));
        params.add(new TwoValues<String, String>("password", password));
        params.add(new TwoValues<String, String>("validCode", validCode));

        HttpUtils.httpPost(ctx, fun, params, handler);
    }

    /**
     * Checks an imei against a userId with method "validateDevice". The response handler is typed
     * with CarType, the same type addDeviceToUser uses.
     */
    public static void validateDevice(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarType>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "validateDevice"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Registers a device under a user with four fields. Every value is added even when null,
     * unlike editCarInfo, so what a null produces depends on how TwoValues and HttpUtils treat it.
     */
    public static void addDeviceToUser(Context ctx, String userId, String carModels, String plateNum, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarType>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "addDeviceToUser"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("carModels", carModels));
        params.add(new TwoValues<String, String>("plateNum", plateNum));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * The reply is typed as a list of Car, the same Car type getLocation uses for a single device.
     */
    public static void getCarList(Context ctx, String userId, ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Car>>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getCarList"));
        params.add(new TwoValues<String, String>("userId", userId));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * A partial update: userId and imei are always sent, while carModels, plateNum and deviceName
     * are sent only when they are not null. Passing null keeps that field out of the request
     * entirely. For example, editCarInfo(ctx, "7", null, "A1", imei, null, h) sends only ver,
     * method, userId, plateNum and imei. An empty string, by contrast, is still sent.
     */
    public static void editCarInfo(Context ctx, String userId, String carModels, String plateNum, String imei, String deviceName, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "setCarEdit"));
        params.add(new TwoValues<String, String>("userId", userId));
        // Only null is skipped here; an empty string is added as a real value.
        if (carModels != null){
            params.add(new TwoValues<String, String>("carModels", carModels));
        }
        if (plateNum != null){
            params.add(new TwoValues<String, String>("plateNum", plateNum));
        }
        params.add(new TwoValues<String, String>("imei", imei));
        if (deviceName != null) {
            params.add(new TwoValues<String, String>("deviceName", deviceName));
        }

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Uses the same userId and imei pair that identifies a device in most of the calls below.
     */
    public static void deleteCar(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "deleteCar"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Same fields as deleteCar, but with method "getDeviceDetail". The reply is typed as CarInfo
     * rather than Car.
     */
    public static void getDeviceDetail(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarInfo>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getDeviceDetail"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * One of the few device-side calls sent as GET. fid is optional and left out when null, while
     * type is always sent. This lets one method serve both a request with no fid and a request
     * that passes an fid value.
     */
    public static void getCarBrand(Context ctx, String fid, String type, ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.CarBrand>>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getCarBrand"));
        if (fid != null) {
            params.add(new TwoValues<String, String>("fid", fid));
        }
        params.add(new TwoValues<String, String>("type", type));

        HttpUtils.httpGet(ctx, params, handler);
    }

    /**
     * The method name on the server is "getCarDeviceState", which differs from the Java name.
     * Search by that string when tracing server logs.
     */
    public static void getCarState(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarState>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getCarDeviceState"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Despite the Java name, the server method is "getHeartbeat". The reply is typed as
     * MotorState.
     */
    public static void getMotorState(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.MotorState>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getHeartbeat"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * The caller's order argument is sent under the key "type", and val carries its value. The
     * server method is "sendDictate", and the reply is an Integer.
     */
    public static void sendCarOrder(Context ctx, String userId, String imei, String order, String val, ObjectHttpResponseHandler<ATParams.BaseBean<Integer>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "sendDictate"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("type", order));
        params.add(new TwoValues<String, String>("val", val));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Same userId, imei and val fields as sendCarOrder minus the type, under method "setCarModel".
     * The reply is typed as a String.
     */
    public static void setCarModel(Context ctx, String userId, String imei, String val, ObjectHttpResponseHandler<ATParams.BaseBean<String>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "setCarModel"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("val", val));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Fetches settings by userId only, with no imei, so the Configure reply is tied to the user
     * rather than to a device.
     */
    public static void getConfigure(Context ctx, String userId, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Configure>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getConfigure"));
        params.add(new TwoValues<String, String>("userId", userId));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Shares the server method "editConfigure" with editSecurityConfigure but sends a different
     * set of fields. newMsg is sent under the key "message". All nine values are added
     * unconditionally, so callers must supply every field, including the time window and dayall,
     * on each save.
     */
    public static void editConfigure(Context ctx, String userId, String id, String newMsg, String shock, String sound, String startTime, String endTime, String dayall, ObjectHttpResponseHandler<ATParams.BaseBean<Integer>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "editConfigure"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("id", id));
        params.add(new TwoValues<String, String>("message", newMsg));
        params.add(new TwoValues<String, String>("shock", shock));
        params.add(new TwoValues<String, String>("sound", sound));
        params.add(new TwoValues<String, String>("startTime", startTime));
        params.add(new TwoValues<String, String>("endTime", endTime));
        params.add(new TwoValues<String, String>("dayall", dayall));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Uses the same method "editConfigure" and the same id as editConfigure, but carries only
     * trunk and fortified. Which settings change is therefore decided by which keys are present.
     */
    public static void editSecurityConfigure(Context ctx, String userId, String id, String trunk, String fortified, ObjectHttpResponseHandler<ATParams.BaseBean<Integer>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "editConfigure"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("id", id));
        params.add(new TwoValues<String, String>("trunk", trunk));
        params.add(new TwoValues<String, String>("fortified", fortified));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * The server method is "getOneLevelType". The reply is a list of AlarmType, which the alarm
     * screens can pass on as the type arguments of getAlarmMsgList and getAlertSetting.
     */
    public static void getAlarmType(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.AlarmType>>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getOneLevelType"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Reads the language from the configuration of the context it is given. Any language code that
     * ends in "zh" maps to "zh", and every other code, including an empty one, maps to "en". Only
     * login uses it; getCommanList sends a fixed value instead.
     */
    private static String getLanguage(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh") ? "zh" : "en";
    }

    /**
     * The paging values are passed through as text without checks. type is added last, after the
     * paging fields, and the server method is "getAlertInfo".
     */
    public static void getAlarmMsgList(Context ctx, String type, String userId, String imei, String pageNo, String pageSize,
                                       ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.AlarmMsg<ATParams.AlarmInfo>>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getAlertInfo"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("pageNo", pageNo));
        params.add(new TwoValues<String, String>("pageSize", pageSize));
        params.add(new TwoValues<String, String>("type", type));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * The type argument is sent under the key "alarmType" here, not "type", and the server method
     * is "getChild".
     */
    public static void getAlertSetting(Context ctx, String userId, String imei, String type, ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.AlarmSettingInfo>>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getChild"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("alarmType", type));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Writes one alert setting as a type and value pair. It uses the same imei and userId fields
     * as getAlertSetting but sends the type under the plain key "type".
     */
    public static void alertgetSetting(Context ctx, String userId, String imei, String type, String val, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "alertgetSetting"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("type", type));
        params.add(new TwoValues<String, String>("val", val));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * This int overload differs from the String overload below only in how enable becomes text: ""
     * + enable turns 1 into "1" and 0 into "0". No userId is sent, so the device is identified by
     * imei alone.
     */
    public static void enabledGeozone(Context ctx, String imei, int enable, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "enabledGeozone"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("enable", "" + enable));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * The lowercase maptype parameter is sent under the camel-case key "mapType", and the server
     * method is "geozoneSave". radius and geom are passed as text exactly as the caller formats
     * them.
     */
    public static void saveGeoZone(Context ctx, String userId, String imei, String maptype, String radius, String geom, String type, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "geozoneSave"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("mapType", maptype));
        params.add(new TwoValues<String, String>("radius", radius));
        params.add(new TwoValues<String, String>("geom", geom));
        params.add(new TwoValues<String, String>("type", type));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * The server method is spelled "getGeozoneInfo", with a lowercase z, unlike the Java name.
     */
    public static void getGeoZoneInfo(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.GEOBean>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getGeozoneInfo"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Returns a single Car, reusing the element type of getCarList for one device's position.
     */
    public static void getLocation(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Car>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getLocation"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Adds imei before userId, the reverse of most methods here. The paging values are passed
     * through as text.
     */
    public static void getMessageInfo(Context ctx, String userId, String imei, String pageNo, String pageSize, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.MsgInfo<ATParams.MsgRes>>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getMessageInfo"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("pageNo", pageNo));
        params.add(new TwoValues<String, String>("pageSize", pageSize));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Uses the same userId and imei pair as getMessageInfo. The reply is a bare Integer count.
     */
    public static void getMsgUnReadCount(Context ctx, String userId, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<Integer>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getMsgUnReadCount"));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * The String overload passes enable through unchanged, so the caller controls the exact text,
     * for example "1" or "true". Java picks this overload or the int one by the static type of the
     * argument.
     */
    public static void enabledGeozone(Context ctx, String imei, String enable, ObjectHttpResponseHandler<ATParams.BaseBean> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "enabledGeozone"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("enable", enable));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Identifies the device by imei alone, the same as both enabledGeozone overloads, and reads
     * back an Integer status.
     */
    public static void getGeozoneAlarmStatus(Context ctx, String imei, ObjectHttpResponseHandler<ATParams.BaseBean<Integer>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getGeozoneAlarmStatus"));
        params.add(new TwoValues<String, String>("imei", imei));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Sends one day as caller-formatted text. It shares the Segments reply type with segmentByTime
     * and segmentPage, so one handler type can serve all three.
     */
    public static void segmentByDay(Context ctx, String imei, String day, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Segments>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "segmentByDay"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("day", day));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Sends the time range as startTime and endTime, the same keys trackByTime uses, so the same
     * formatted strings can feed both calls.
     */
    public static void segmentByTime(Context ctx, String imei, String startTime, String endTime, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Segments>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "segmentByTime"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("startTime", startTime));
        params.add(new TwoValues<String, String>("endTime", endTime));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * The third Segments query, paged by pageNo and pageSize instead of by date or range.
     */
    public static void segmentPage(Context ctx, String imei, String pageNo, String pageSize, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Segments>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "segmentPage"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("pageNo", pageNo));
        params.add(new TwoValues<String, String>("pageSize", pageSize));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Same fields as segmentByTime, but the server method is "trackByTime" and the reply is a list
     * of Track points rather than Segments.
     */
    public static void trackByTime(Context ctx, String imei, String startTime, String endTime, ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Track>>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "trackByTime"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("startTime", startTime));
        params.add(new TwoValues<String, String>("endTime", endTime));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * code and param are forwarded as given. The reply is typed as a single Command, the element
     * type that getCommanList returns a list of.
     */
    public static void sendCmd(Context ctx, String imei, String userId, String code, String param, ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Command>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "sendCmd"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("code", code));
        params.add(new TwoValues<String, String>("param", param));

        HttpUtils.httpPost(ctx, params, handler);
    }

    /**
     * Unlike login, this sends a constant "zh" as the language rather than calling getLanguage, so
     * the device locale does not affect this request.
     */
    public static void getCommanList(Context ctx, String imei, String userId, ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Command>>> handler) {
        List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
        appendBaseParams(params);

        params.add(new TwoValues<String, String>("method", "getCommanList"));
        params.add(new TwoValues<String, String>("imei", imei));
        params.add(new TwoValues<String, String>("userId", userId));
        params.add(new TwoValues<String, String>("language", "zh"));

        HttpUtils.httpPost(ctx, params, handler);
    }
}

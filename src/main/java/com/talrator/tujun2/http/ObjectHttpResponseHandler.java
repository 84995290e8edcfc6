/*
 * Adapts the async HTTP client's JSON callbacks into two abstract callbacks: onSuccess with a
 * typed bean and onFailure with a message. The bean type is read at runtime from the subclass's
 * generic superclass argument, so callers must subclass with BEAN fixed, for example in an
 * anonymous class. Object and string bodies are parsed with Gson into a BaseBean whose msg is
 * replaced by the text for its code. In the object path, a 405 code instead sends the user back to
 * login and exits. Each of the three failure overrides logs, shows a toast and ends in the
 * abstract onFailure.
 */
package com.talrator.tujun2.http;

import android.content.Intent;
import android.widget.Toast;

import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对网络返回的数据进行统一的基本数据封装共性处理
 *
 * @param <BEAN>
 */
public abstract class ObjectHttpResponseHandler<BEAN> extends JsonHttpResponseHandler {

    /**
     * json解析异常自定义错误码
     */
    public final static int JSON_ERROR_CODE = 101;

    /**
     * 其它异常自定义错误码
     */
    public final static int EXCEPTION_CODE = 102;

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // A JSON array body is only logged and never reaches the abstract onSuccess.
        super.onSuccess(statusCode, headers, response);
        if (response != null) {
            LogUtil.log(response.toString());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // BEAN is read from the direct generic superclass. If a subclass leaves the argument
        // unset, this cast throws before the try block, so none of the catch blocks handle it.
        Type t = getClass().getGenericSuperclass();
        Type[] args = ((ParameterizedType) t).getActualTypeArguments();
        if (response != null) {
            LogUtil.log(response.toString());
        }
        // A null response throws inside the try, so it is reported through onFailure with
        // EXCEPTION_CODE.
        try {
            // A String target skips Gson and the 405 check and receives the response as
            // re-serialized JSON text.
            if (args[0].toString().equals("class java.lang.String")) {
                onSuccess((BEAN) response.toString());
            } else {
                // optInt returns 0 when code is absent, so a body with no code is treated as not
                // expired.
                JSONObject object = new JSONObject(response.toString());
                // 405：会话过期，重新登录
                if (object.optInt("code") == 405) {
                    Toast.makeText(TujunApp.instance, R.string.session_overdue, Toast.LENGTH_LONG).show();
                    SharedPref.instance.setAutologin(false);
                    Intent intent = new Intent(TujunApp.instance,LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    TujunApp.instance.startActivity(intent);
                    // The process ends right after login is started, so no callback runs for this
                    // response.
                    System.exit(0);
                } else {
                    // The cast requires every non-String BEAN to be a BaseBean type. Any other
                    // type throws ClassCastException, which is reported as EXCEPTION_CODE, and a
                    // JSON null body fails the same way at the next line.
                    ATParams.BaseBean<?> res = new Gson()
                            .fromJson(response.toString(), args[0]);
                    // Whatever msg the server sent is discarded in favor of the app's text for the
                    // numeric code.
                    res.msg = RetCode.getCodeMsg(TujunApp.instance, res.code);
                    onSuccess((BEAN) res);
                }
            }
        } catch (JsonParseException e) {
            // This goes to the four-argument onFailure. Since 101 is not -1, the user sees the
            // generic error text, and the abstract onFailure is then called.
            onFailure(JSON_ERROR_CODE, headers, "json error", null);
            e.printStackTrace();
        } catch (Exception e) {
            // 102 takes the same path, so e.getMessage() is only logged and the user sees the
            // generic text.
            onFailure(EXCEPTION_CODE, headers, e.getMessage(), null);
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        Type t = getClass().getGenericSuperclass();
        Type[] args = ((ParameterizedType) t).getActualTypeArguments();
        LogUtil.log(responseString);
        try {
            // Unlike the object path, a raw string body gets no String shortcut and no 405 check,
            // and it must parse as a BaseBean.
            ATParams.BaseBean<?> res = new Gson()
                    .fromJson(responseString, args[0]);
            res.msg = RetCode.getCodeMsg(TujunApp.instance, res.code);
            onSuccess((BEAN) res);

        } catch (JsonParseException e) {
            onFailure(JSON_ERROR_CODE, headers, "json error", null);
            e.printStackTrace();
        } catch (Exception e) {
            onFailure(EXCEPTION_CODE, headers, e.getMessage(), null);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        String emsg = "";
        LogUtil.log(emsg + statusCode + responseString);
        // For -1, responseString itself is toasted and passed on as errorMsg. Any other code,
        // including 101 and 102, replaces it with the fixed error string.
        if(statusCode == -1){
        	emsg = responseString;
        	ToastUtil.showToast(TujunApp.instance, responseString, Toast.LENGTH_SHORT);
        }else{
        	emsg = TujunApp.instance.getString(R.string.send_failure_and_error_code);
            ToastUtil.showToast(TujunApp.instance, emsg, Toast.LENGTH_SHORT);
        }
        
        // The abstract onFailure gets only the user-facing text, not the raw body.
        onFailure(statusCode, emsg, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        if (errorResponse != null) {
            LogUtil.log(errorResponse.toString());
        }

        // The error JSON is only logged. The message is always the fixed resource string, shown
        // for longer than in the string failure path.
        String emsg = TujunApp.instance.getString(R.string.send_failure_and_error_code);

        LogUtil.log(emsg + statusCode);
        ToastUtil.showToast(TujunApp.instance, emsg, Toast.LENGTH_LONG);

        onFailure(statusCode, emsg, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        if (errorResponse != null) {
            LogUtil.log(errorResponse.toString());
        }

        // Same handling as the array case: the body is logged and the fixed string is shown as a
        // long toast.
        String emsg = TujunApp.instance.getString(R.string.send_failure_and_error_code);

        LogUtil.log(emsg + statusCode);
        ToastUtil.showToast(TujunApp.instance, emsg, Toast.LENGTH_LONG);

        onFailure(statusCode, emsg, throwable);
    }

    /**
     * Receives either a BaseBean with msg set from its code, or the JSON text when BEAN is String.
     */
    public abstract void onSuccess(BEAN data);

    /**
     * statusCode may be an HTTP status, -1, JSON_ERROR_CODE or EXCEPTION_CODE, and errorMsg is the
     * text that was shown in the toast.
     */
    public abstract void onFailure(int statusCode, String errorMsg, Throwable throwable);
}

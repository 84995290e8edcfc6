/*
 * Receives connectivity-change broadcasts, stores the new state in TujunApp.mNetWorkState, and
 * tells each registered handler whether a network is connected. Handlers live in a static list
 * shared by all receiver instances, so each must unregister itself. A handler registered twice
 * gets two calls per change.
 */
package com.talrator.tujun2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrator.tujun2.util.NetUtil;

import java.util.ArrayList;

/**
 * 检测网络状态变化
 * 
 * 实现 NetBroadcastReceiver.netEventHandler 的 onNetChange
 * 	方法以响应网络变化
 *
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	private static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	private static String NET_CHANGE_ACTION ="android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {

		// 如果相等的话就说明网络状态发生了变化
		if (intent.getAction().equals(NET_CHANGE_ACTION)) {
			TujunApp.mNetWorkState = NetUtil.getNetworkState(context);

			if (mListeners.size() > 0) {// 通知所有监听者
				for (netEventHandler ev : mListeners) {
					// Any nonzero state counts as connected.
					ev.onNetChange(TujunApp.mNetWorkState != 0);
				}
			}
		}
	}

	public static void registerStateChangeListener(netEventHandler listener) {
		mListeners.add(listener);
	}

	public static void unregisterStateChangeListener(netEventHandler listener) {
		mListeners.remove(listener);
	}

	public interface netEventHandler {
		/**
		 * 网络变化后执行
		 * 
		 * @param bConn 网络是否连接
		 */
		public void onNetChange(boolean bConn);
	}

}

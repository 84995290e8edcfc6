/*
 * Paged list adapter: rows are drawn by a callback, and while more data is expected one extra
 * loading row is shown at the end. Drawing that row asks the callback for the next page with the
 * current page index and size. The callback hands the page back through addData, which posts it to
 * a Handler, so appends and row-count changes happen on that Handler's thread. A page shorter than
 * the page size ends paging.
 */
package com.talrator.tujun2.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrator.tujun2.R;

import java.util.List;
import java.util.Vector;

public class BaseListAdapter<T> extends BaseAdapter {

	private TextView empty;

	/** 下一页数据标志 */
	public boolean mHasLeft = true;

	protected Vector<T> mResult = null;

	protected Context mContext = null;

	protected LayoutInflater mInflater = null;

	protected IBaseListAdapter<T> mCallback = null;

	/** 初始化起始下标記从1开始 */
	protected int mStart = 1;

	/** 分页大小 */
	protected int mPageSize = 0;

	/** 列表项样式文件 */
	protected int mRes;

	/** 加载样式文件 */
	protected int mLoadingRes = 0;

	protected Object mLock = new Object();

	public BaseListAdapter(Activity context, IBaseListAdapter<T> callback, int pageSize, int res, int loadingRes) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mCallback = callback;

		mPageSize = pageSize;

		mRes = res;

		mLoadingRes = loadingRes;

		mHasLeft = true;
		// Looked up in the passed activity. When there is no no_Data view, empty stays null and
		// every empty-state update is skipped.
		empty = (TextView) context.findViewById(R.id.no_Data);

	}

	/** 初始化ListView的数据 */
	public void setInitData(List<T> iniData) throws Exception {
		if (iniData == null) {
			if (empty != null) {
				empty.setVisibility(View.VISIBLE);
			}
			throw new Exception("BaseAdapter.setInitData()--->iniData =null");
		}
		if (empty != null) {
			if (iniData.size() == 0) {
				empty.setVisibility(View.VISIBLE);
			} else {
				empty.setVisibility(View.GONE);
			}
		}

		// The list is replaced, but mStart is only incremented, not reset: from 1 it becomes 2, so
		// a second call without setStartPosition leads to page 3.
		mResult = new Vector<T>();
		mResult.addAll(iniData);
		mStart++;

		if (iniData.size() < mPageSize) {
			mHasLeft = false;//共页数小于一页，不需要显示加载更多
		} else {
			mHasLeft = true;//共页数大于一页，需要显示加载更多
		}

		notifyDataSetChanged();
	}

	public void setStartPosition(int idx) {
		mStart = idx;
	}

	public List<T> getList() {
		return mResult;
	}

	@Override
	public int getCount() {
		if (mResult == null || mResult.size() == 0)
			return 0;
		// An empty list shows no rows at all, not even the loading row, so nextPage cannot fire.
		// Example: a page size of 10 with 10 items gives 11 rows.
		return mHasLeft ? mResult.size() + 1 : mResult.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < mResult.size())
			return mResult.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The loading row's null tag keeps it from being reused as an item view. With 10 items,
		// drawing row 10 calls nextPage(2, 10).
		if (position == mResult.size()) {
			convertView = mInflater.inflate(mLoadingRes, parent, false);
			convertView.setTag(null);
			synchronized (mLock) {
				mCallback.nextPage(mStart, mPageSize);
			}
			return convertView;
		}

		// Recycled views are reused only when tagged, so the callback must set a non-null tag for
		// reuse to happen.
		if (convertView == null || convertView.getTag() == null)
			convertView = mInflater.inflate(mRes, parent, false);


		return mCallback.getView(position, convertView, parent, mResult.get(position));
	}

	/**
	 * Bound to the Looper of the thread that builds the adapter, so appends and
	 * notifyDataSetChanged run there, whatever thread calls addData.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NOTIFYTOCHANGE) {
				@SuppressWarnings("unchecked")
				List<T> tmps = (List<T>) msg.obj;
				if (tmps != null && mResult != null) {

					// Example: a page size of 10 and a reply of 4 items take the list from 10 to
					// 14 rows, remove the loading row and move mStart to 3.
					if (tmps.size() < mPageSize) {

						mHasLeft = false;//共页数小于一页，所以没有下一页，不需要显示加载更多

					} else {

						mHasLeft = true;//共页数大于一页，所以有下一页，需要显示加载更多

					}
					mResult.addAll(tmps);
					mStart++;
				} else
					mHasLeft = false;//没有新数据，不需要显示加载更多
				notifyDataSetChanged();
			}
		}

	};

	private static final int NOTIFYTOCHANGE = 11;

	public void addData(List<T> vTmps) {
		// mHasLeft changes the row count, so only handleMessage sets it, together with the
		// notify; a null list goes there too and stops paging.
		Message msg = new Message();
		msg.obj = vTmps;
		msg.what = NOTIFYTOCHANGE;
		mHandler.sendMessage(msg);

	}

	public void setHintMsg(String hint) {
		if (!(empty == null)) {
			if (mResult == null || mResult.size() == 0) {
				empty.setVisibility(View.VISIBLE);
				empty.setText(hint);
			}
		}
	}

	public interface IBaseListAdapter<T> {
		public View getView(int position, View convertView, ViewGroup parent, T item);

		/** 加载下一页数据 */
		public void nextPage(int start, int pageSize);

	}

}

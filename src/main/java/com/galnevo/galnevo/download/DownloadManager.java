/*
 * Tracks file downloads made with HttpUtils and keeps each one's DownloadInfo record both in a
 * list and in the database. The constructor loads the saved records. Add and resume start an HTTP
 * download whose DownloadCallback wraps the record, so start, progress, cancel and failure events
 * update and save it before reaching the caller's own callback. Cancel, remove and refresh work by
 * index or by record and write changes back, and a successful download removes its record.
 */
package com.galnevo.galnevo.download;

import android.content.Context;
import android.database.Cursor;

import com.galnevo.galnevo.application.AApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理类
 */
public class DownloadManager {

	private Context context;
	/**
	 * Read each time a download starts, so a change affects only downloads started afterwards.
	 */
	private int threadPoolSize = 3;

	private List<DownloadInfo> downloads;// 下载对象链表
	private DbUtils dbUtils;

	/**
	 * Package-private, so instances are created within this package. The state converter is
	 * registered before the first query so the state column of loaded records can be read; a
	 * failed query is logged and leaves an empty list.
	 */
	DownloadManager(Context context) {
		// 注册数据类型转换器
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class,
				new StateConverter());
		this.context = context;
		dbUtils = AApplication.getInstance().getDbUtils();
		try {
			// 从数据库加载下载信息
			downloads = dbUtils.findAll(Selector.from(DownloadInfo.class));
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (downloads == null) {
			downloads = new ArrayList<DownloadInfo>();
		}
	}

	public int getCount() {
		return downloads.size();
	}

	public DownloadInfo getDownload(int index) {
		return downloads.get(index);
	}

	/**
	 * Starts the download at once and adds the record to the list. It then deletes any stored row
	 * with the same URL before saveBindingId inserts this record and gives it its rowId.
	 */
	public void addDownload(
			String url,
			String fileName,
			String target,
			boolean isResume,
			boolean isAutoRename,
			RequestCallBack<File> delegate) throws DbException {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setAutoRename(isAutoRename);
		downloadInfo.setAutoResume(isResume);
		downloadInfo.setFileName(fileName);
		downloadInfo.setTargetPath(target);
		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(threadPoolSize);
		HttpHandler<File> handler = http.download(url, target, isResume,
				isAutoRename, new DownloadCallback(downloadInfo, delegate));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
		downloads.add(downloadInfo);
		dbUtils.delete(DownloadInfo.class,
				WhereBuilder.b("downloadUrl", "=", url));
		dbUtils.saveBindingId(downloadInfo);
	}

	public void resumeDownload(int index, RequestCallBack<File> delegate)
			throws DbException {
		DownloadInfo downloadInfo = downloads.get(index);
		resumeDownload(downloadInfo, delegate);
	}

	/**
	 * Starts a new HTTP request with the stored URL, path and flags, replacing the old handler.
	 * The stored autoResume flag decides whether a partial file is continued.
	 */
	public void resumeDownload(DownloadInfo downloadInfo,
			RequestCallBack<File> delegate) throws DbException {
		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(threadPoolSize);
		HttpHandler<File> handler = http.download(
				downloadInfo.getDownloadUrl(), downloadInfo.getTargetPath(),
				downloadInfo.isAutoResume(), downloadInfo.isAutoRename(),
				new DownloadCallback(downloadInfo, delegate));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
		dbUtils.saveOrUpdate(downloadInfo);
	}

	public void removeDownload(int index) throws DbException {
		DownloadInfo downloadInfo = downloads.get(index);
		this.removeDownload(downloadInfo);
	}

	/**
	 * Cancels a running handler before dropping the record; list removal matches by rowId through
	 * DownloadInfo.equals.
	 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		downloads.remove(downloadInfo);
		dbUtils.delete(downloadInfo);
	}

	public void cancelDownload(int index) throws DbException {
		DownloadInfo downloadInfo = downloads.get(index);
		this.cancelDownload(downloadInfo);
	}

	/**
	 * A live handler is cancelled. When there is no handler, as for records loaded from the
	 * database, or it is already cancelled, the record is marked CANCELLED directly. The record is
	 * saved in both cases.
	 */
	public void cancelDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
		}
		dbUtils.saveOrUpdate(downloadInfo);
	}

	public void cancelAll() throws DbException {
		for (DownloadInfo downloadInfo : downloads) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			} else {
				downloadInfo.setState(HttpHandler.State.CANCELLED);
			}
		}
		dbUtils.saveOrUpdateAll(downloads);
	}

	/**
	 * Copies each live handler's state into its record and saves the whole list; records without a
	 * handler keep their stored state.
	 */
	public void refreshStates() throws DbException {
		for (DownloadInfo downloadInfo : downloads) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
		}
		dbUtils.saveOrUpdateAll(downloads);
	}

	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}

	/**
	 * 下载回调
	 */
	public class DownloadCallback extends RequestCallBack<File> {

		/**
		 * Each event is mirrored onto info and saved before the delegate, which may be null, is
		 * told.
		 */
		private RequestCallBack<File> delegate;
		private DownloadInfo info;

		public RequestCallBack<File> getDelegate() {
			return delegate;
		}

		public void setDelegate(RequestCallBack<File> delegate) {
			this.delegate = delegate;
		}

		private DownloadCallback(DownloadInfo info,
				RequestCallBack<File> delegate) {
			this.delegate = delegate;
			this.info = info;
		}

		/**
		 * The user tag lives on the delegate; without one, the getter returns null and the setter
		 * does nothing.
		 */
		@Override
		public Object getUserTag() {
			if (delegate == null)
				return null;
			return delegate.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (delegate == null)
				return;
			delegate.setUserTag(userTag);
		}

		@Override
		public void onStart() {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				info.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(info);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (delegate != null) {
				delegate.onStart();
			}
		}

		@Override
		public void onCancelled() {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				info.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(info);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}

			if (delegate != null) {
				delegate.onCancelled();
			}
		}

		/**
		 * Saves total and current bytes on every progress call, so the stored record holds the
		 * last reported progress.
		 */
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				info.setState(handler.getState());
			}
			info.setTotalBytes(total);
			info.setCurrentBytes(current);
			try {
				dbUtils.saveOrUpdate(info);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (delegate != null) {
				delegate.onLoading(total, current, isUploading);
			}
		}

		/**
		 * A finished download is dropped from the list and the database through removeDownload
		 * before the delegate hears of it.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			HttpHandler<File> handler = info.getHandler();
			try {
				removeDownload(info);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (delegate != null) {
				delegate.onSuccess(responseInfo);
			}
		}

		/**
		 * Saves the handler's state before passing the error and message on.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				info.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(info);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}

			if (delegate != null) {
				delegate.onFailure(error, msg);
			}
		}
	}

	/**
	 * 文件下载状态的数据类型转换类
	 */
	private class StateConverter implements ColumnConverter {

		@Override
		public Object getFieldValue(Cursor cursor, int index) {
			return readStateFromCursor(cursor, index);
		}

		@Override
		public Object getFieldValue(String fieldStringValue) {
			return parseState(fieldStringValue);
		}

		/**
		 * Reads the integer column through the state's int-based valueOf, the reverse of
		 * toColumnValue.
		 */
		public HttpHandler.State readStateFromCursor(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}

		/**
		 * Text values go through the String overload of valueOf; null stays null.
		 */
		public HttpHandler.State parseState(String strState) {
			return strState == null ? null : HttpHandler.State
					.valueOf(strState);
		}

		@Override
		public Object fieldValue2ColumnValue(Object fieldValue) {
			return toColumnValue((HttpHandler.State) fieldValue);
		}

		public Object toColumnValue(HttpHandler.State state) {
			return state.value();
		}

		/**
		 * States are stored as INTEGER columns holding each state's value().
		 */
		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
	}
}

/*
 * Holds one download's record for the DbUtils table DownloadInfo. It stores the URL, file name,
 * target path, progress counters, resume and rename flags and last known state, plus the live
 * HttpHandler running it. DownloadManager keeps these records in a list that it mirrors into the
 * table.
 */
package com.galnevo.galnevo.download;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

@Table(name = "DownloadInfo")
public class DownloadInfo {
	/**
	 * Transient, so it is not stored; records read back from the table have no handler until a
	 * download is started again.
	 */
	@Transient
	private HttpHandler<File> handler;// 下载任务句柄
	/**
	 * Stored through the converter DownloadManager registers, as the state's integer value.
	 */
	private HttpHandler.State state;// 当前状态

	private String downloadUrl;// 下载文件的url
	private String fileName;// 下载文件保存名称
	private String targetPath;// 文件保存地址
	private long currentBytes;// 当前下载进度
	private long totalBytes;// 文件总大小

	private boolean autoResume;// 是否自动断点续传
	private boolean autoRename;// 是否自动重命名

	/**
	 * Primary key filled in when DbUtils saves the record; it stays 0 until then.
	 */
	@Id
	private long rowId;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	/**
	 * Identity is the rowId alone, so two unsaved records, both with id 0, compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownloadInfo)) {
			return false;
		}

		DownloadInfo that = (DownloadInfo) o;

		if (rowId != that.rowId) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by an XOR of its halves, keeping hashCode consistent
		// with equals. For example, rowId 5 gives 5 and rowId 2^32 + 1 gives 0.
		return (int) (rowId ^ (rowId >>> 32));
	}
}

/*
 * Checks the server for a newer app version, asks the user whether to update, then downloads the
 * APK, checks it and installs it, showing progress and the result in one status-bar notification
 * with id 0. Control runs from checkVersion (or downloadApp) to handleUpdate, then
 * showUpdateDialog, then downloadOrInstall, and then to the shared download callback, which sends
 * messages to the handler and calls installSilently. handleUpdate sets apkPath and
 * downloadOrInstall sets apkMd5, and both are read again when the download finishes, so they must
 * be set first. showDownloadNotification builds the notification objects when a download starts,
 * and updateProgress and the handler later reuse them.
 */
package com.galnevo.galnevo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.HomeTabActivity;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.download.DownloadManager;
import com.galnevo.galnevo.download.DownloadService;
import com.galnevo.galnevo.models.JsonResultUpgrade;
import com.galnevo.galnevo.models.JsonStatus;
import com.galnevo.galnevo.models.UpgradeReturnData;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.HashMap;

public class AppUpdater {
	/**
	 * getInstance creates this on first use and also fills the three static fields below.
	 */
	private static AppUpdater instance = null;
	private static String packageName = "";
	private static String appName = "";
	/**
	 * Version code of the installed app; a downloaded APK is installed only if its versionCode is
	 * strictly greater than this.
	 */
	private static int localVersionCode;
	
	// 自动安装相关
	private DownloadManager downloadManager;
	/**
	 * Built once and reused for every download, so at completion it reads whatever apkPath and
	 * apkMd5 hold at that moment.
	 */
	private RequestCallBack<File> downloadCallback;
	private RequestCallBack<File> pendingCallback;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	/**
	 * Target file for the download: the download directory plus a file name taken from the update
	 * url, computed in handleUpdate.
	 */
	private String apkPath = "";
	/**
	 * Expected checksum, set in downloadOrInstall and checked against the file once the download
	 * ends.
	 */
	private String apkMd5 = "";
	// 定义内容显示Handler用于更新显示
	private static final int MSG_DONE = 0;
	private static final int MSG_FAILED = 1;
	private static final int MSG_BAD_VERSION = 2;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * download callbacks post here and do not touch the notification themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Points pendingIntent at the package installer for apkPath, so tapping the
			// notification starts the install.
			case MSG_DONE:
				LogUtils.e("下载完成,点击安装。");
				Uri uri = Uri.fromFile(new File(apkPath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(AApplication.getInstance(), 0, intent, 0);
		        notification.defaults = Notification.DEFAULT_SOUND;
		        notification.setLatestEventInfo(AApplication.getInstance(), appName, "下载完成,点击安装。", pendingIntent);
		        notificationManager.notify(0, notification);
				break;
			// The failure cases set FLAG_AUTO_CANCEL so one tap dismisses the notification; they
			// reuse whatever pendingIntent was last stored.
			case MSG_FAILED:
				LogUtils.e("下载失败");
		        notification.flags = Notification.FLAG_AUTO_CANCEL;
		        notification.setLatestEventInfo(AApplication.getInstance(), appName, "下载失败，请重新下载。", pendingIntent);
		        notificationManager.notify(0, notification);
				break;
			case MSG_BAD_VERSION:
				LogUtils.e("安装版本失败");
		        notification.flags = Notification.FLAG_AUTO_CANCEL;
		        notification.setLatestEventInfo(AApplication.getInstance(), appName, "服务器版本异常，请稍后再试。", pendingIntent);
		        notificationManager.notify(0, notification);
				break;
			}
		}

	};

	/**
	 * The first call also reads the app name, version code and package name from AApplication;
	 * later calls return the same object.
	 */
	public static AppUpdater getInstance() {
		if (instance == null) {
			instance = new AppUpdater();
			
			// get local versionCode
			appName = ApkUtils.getAppName(AApplication.getInstance());
			localVersionCode = ApkUtils.getVersionCode(AApplication.getInstance());
			packageName = AApplication.getInstance().getPackageName();
		}
		return instance;
	}
	
	/**
	 * Runs the update flow with fixed values; showProgress false and updateState 1 make
	 * handleUpdate go straight to the optional (not forced) update dialog.
	 */
	public void downloadApp(Context context){
		handleUpdate(context, false, false, 1, "http://203.0.113.10/apk/HouseChips.apk", "HouseChips.apk", "2", "034Af5a4d67457eb8b789e2902b0741F");
	}
	
	/**
	 * 检查版本信息 ，更新程序
	 * 
	 * @param context
	 * @param showProgress 如果有新版本，是否显示更新选项
	 *     	如果没有新版本，是否显示已经为新版本
	 */
	public void checkVersion(final Context context, final boolean showProgress) {
		// Sends the current version text; showProgress decides whether the loading dialog and
		// error toasts appear.
		ApiClient.getInstance().checkVersion(context, ApkUtils.getVersionCodeText(context), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (showProgress) {
					LoadDialog.showLoading(context, "正在检查版本更新...");
				}
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadDialog.dismissLoading();
			};

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissLoading();
				if (showProgress) {
					ToastUtils.showToastText(context, "检查版本失败...", ToastUtils.MODE_SHORT);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) {
				LogUtils.i("getApp : " + resultInfo.result);
				if (showProgress) {
					LoadDialog.dismissLoading();
				}
				// The body is parsed twice: first as JsonStatus to read the status, and, only if
				// it is "1", again as JsonResultUpgrade for the payload. Parse errors are only
				// printed.
				if (resultInfo != null && !TextUtils.isEmpty(resultInfo.result)) {
					try {
						JsonStatus js = JSON.parseObject(resultInfo.result, JsonStatus.class);
						if (js != null && js.getStatus().equals("1")) {
							try {
								JsonResultUpgrade resultJson = JSON
										.parseObject(resultInfo.result, JsonResultUpgrade.class);
								UpgradeReturnData data = resultJson.getData();
								if (data != null) {
									String url = data.getUrl();
									String name = data.getName();
									String latestVersion = data.getVersion();
									// Method 2 means a forced update; any other value gives the
									// optional dialog.
									boolean forceUpdate = data.getMethod() == 2;
									String md5 = data.getMd5();
									handleUpdate(context, showProgress, forceUpdate, 1, url, name, latestVersion, md5);
								} else {
									ToastUtils.showToastText(context, resultJson.getMessage(), ToastUtils.MODE_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (showProgress && js != null) {
								ToastUtils.showToastText(context, js.getMessage(), ToastUtils.MODE_SHORT);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (showProgress) {
						ToastUtils.showToastText(AApplication.getInstance(), "检查版本失败...", ToastUtils.MODE_SHORT);
					}
				}
				// Dismissing again here also covers the path with showProgress false and the
				// branches that return without dismissing.
				LoadDialog.dismissLoading();
			}
		});
	}
	
	/**
	 * Shared download listener: onStart creates the notification, onLoading updates it, and the
	 * end of the download either leads to an install or to a failure message.
	 */
	private RequestCallBack<File> createDownloadCallback() {
		return new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				LogUtils.e("getRequestCallBack onStart");
				showDownloadNotification();
			}

			@Override
			public void onLoading(long total, long current, boolean uploading) {
				LogUtils.e("getRequestCallBack onLoading");
				if (uploading) {
					LogUtils.e("upload: " + current + "/" + total);
				} else {
					// Integer percent, for example 512 of 2048 bytes gives 512*100/2048 = 25.
					LogUtils.e("reply: " + (current * 100 / total));
				}
				updateProgress(total, current);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e(responseInfo.result.toString());
				// Success needs both a parseable APK and a matching MD5; otherwise the file is
				// deleted and MSG_FAILED is sent.
				if (ApkUtils.isValidApk(AApplication.getInstance(), apkPath)
						&& FileUtils.checkMd5(apkPath, apkMd5)) {
					LogUtils.i("下载成功 ----");
					// MSG_DONE is sent before the version check; if the version is not newer,
					// MSG_BAD_VERSION then replaces it, since both use notification id 0.
					Message msgDone = handler.obtainMessage();
					msgDone.what = MSG_DONE;
					handler.sendMessage(msgDone);
					HashMap<String, Object> apkInfo = ApkUtils.getApkInfo(AApplication.getInstance(), apkPath);
					int latestVersionCode = (Integer) apkInfo.get("versionCode");
					// The check is strict, so an APK with the same versionCode as the installed
					// app leads to MSG_BAD_VERSION and no install.
					if (latestVersionCode > localVersionCode) { // installSilent
						installSilently(apkPath);
					} else {
						Message msgBadVersion = handler.obtainMessage();
						msgBadVersion.what = MSG_BAD_VERSION;
						handler.sendMessage(msgBadVersion);
					}
				} else {
					// 删除下载的文件
					boolean result = responseInfo.result.delete();
					LogUtils.e("删除 ： " + result);
					Message msgFail = handler.obtainMessage();
					msgFail.what = MSG_FAILED;
					handler.sendMessage(msgFail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + msg);
				// HTTP 416 means the requested byte range could not be served, which a resumed
				// download can get when the local file already holds the whole APK. The existing
				// file is then checked and handled just like a successful download.
				if(error.getExceptionCode() == 416 ){
					if (!ApkUtils.isValidApk(AApplication.getInstance(), apkPath)
							|| !FileUtils.checkMd5(apkPath, apkMd5)) {
						boolean result = new File(apkPath).delete();
						LogUtils.e("删除 ： " + result);
						Message msgFail = handler.obtainMessage();
						msgFail.what = MSG_FAILED;
						handler.sendMessage(msgFail);
						return;
					}
					Message msgDone = handler.obtainMessage();
					msgDone.what = MSG_DONE;
					handler.sendMessage(msgDone);
					HashMap<String, Object> apkInfo = ApkUtils.getApkInfo(AApplication.getInstance(), apkPath);
					int latestVersionCode = (Integer) apkInfo.get("versionCode");
					if (latestVersionCode > localVersionCode) { // installSilent
						// Same steps as installSilently: a silent install first, and the normal
						// installer only when the result is INSTALL_FALLBACK.
						int installResult = SilentInstaller.installSilent(AApplication.getInstance(), apkPath);
						LogUtils.e("installSilent : " + installResult);
						// silent install failed, fall back to the normal installer
						if(installResult == SilentInstaller.INSTALL_FALLBACK){
							SilentInstaller.installNormal(AApplication.getInstance(), apkPath);
						}
					} else {
						msgDone = handler.obtainMessage();
						msgDone.what = MSG_BAD_VERSION;
						handler.sendMessage(msgDone);
					}
				} else {
					Message msgFail = handler.obtainMessage();
					msgFail.what = MSG_FAILED;
					handler.sendMessage(msgFail);
				}
			}
		};
	}

	/**
	 * Results other than INSTALL_FALLBACK are only logged.
	 */
	private void installSilently(String path){
		int installResult = SilentInstaller.installSilent(AApplication.getInstance(), path);
		LogUtils.e("installSilent : " + installResult);
		// silent install failed, fall back to the normal installer
		if(installResult == SilentInstaller.INSTALL_FALLBACK){
			SilentInstaller.installNormal(AApplication.getInstance(), path);
		}
	}
	
	/**
	 * apkPath is computed before any branch so that later download and install steps can use it.
	 * With showProgress true, an updateState of 0 or an empty url gives the "latest version"
	 * message; with it false, nothing happens unless updateState is 1 and the url is non-empty. So
	 * a background check with an empty url stays silent.
	 */
	private void handleUpdate(final Context context, boolean showProgress, boolean forceUpdate,
			int updateState, final String url, final String apkName, String latestVersion, final String md5) {
		apkPath = FileUtils.getDownloadDir() + "/" + FileUtils.getFileName(url);
		if (showProgress) {
			if ((updateState == 0) || TextUtils.isEmpty(url)) {
				DialogUtils
						.showConfirm(context, AApplication.getInstance().getResources()
								.getString(R.string.dialog_the_latest_version_message), null);
			} else {
				showUpdateDialog(context, forceUpdate, url, md5);
			}
		} else {
			if ((updateState == 1) && !TextUtils.isEmpty(url)) {
				showUpdateDialog(context, forceUpdate, url, md5);
			}
		}
	}

	/**
	 * The forced path uses showConfirm and, after confirmation, a loading dialog that cannot be
	 * cancelled. The optional path uses showAlert and only starts the download.
	 */
	private void showUpdateDialog(final Context context, boolean forceUpdate, final String url,
			final String md5) {
		if (forceUpdate) {
			DialogUtils.showConfirm(context, AApplication.getInstance().getResources()
					.getString(R.string.dialog_the_newer_version_message), false,
					new DialogUtils.DialogCallback() {
						@Override
						public void confirm() {
							downloadOrInstall(url, md5);
							LoadDialog
									.showLoading(
											context,
											"正在下载...\n当前版本太低，请下载完成后重新安装");
							LoadDialog.setCancelAllowed(false);
						}

						@Override
						public void onCancel() {
						}
					});
		} else {
			DialogUtils
					.showAlert(context,
							AApplication.getInstance().getResources()
									.getString(R.string.dialog_the_newer_version_message),
							new DialogUtils.DialogCallback() {
								@Override
								public void confirm() {
									downloadOrInstall(url, md5);
								}

								@Override
								public void onCancel() {
								}
							});
		}
	}

	/**
	 * If the file at apkPath already matches md5, it installs at once with no download and no
	 * notification. Otherwise it queues a download, unless one is already running. A DbException
	 * from addDownload is only logged.
	 */
	private void downloadOrInstall(final String url, final String md5) {
		apkMd5 = md5;
		if (FileUtils.checkMd5(apkPath, md5)) {
			 installSilently(apkPath);
		} else {
			downloadManager = DownloadService.getDownloadManager(AApplication.getInstance());
			// 是否正在下载...
			if (!isDownloading(downloadManager)) {
				if(downloadCallback == null){
					downloadCallback = createDownloadCallback();
				}
				try {
					downloadManager.addDownload(url, packageName + ".apk",
							apkPath, false, false, downloadCallback);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Returns true if any entry in the manager is in LOADING state, whatever its url.
	 */
	private boolean isDownloading(DownloadManager downloadManager){
		// 是否正在下载...
		if(downloadManager.getCount() > 0){
			for(int i = 0 ; i < downloadManager.getCount() ; i++){
				if((downloadManager.getDownload(i) != null)
						&& (downloadManager.getDownload(i).getState() == HttpHandler.State.LOADING)){
					LogUtils.e("isAlreadyDownloading true");
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Called from onStart; it creates the manager, notification and pendingIntent that
	 * updateProgress and the handler later use.
	 */
	private void showDownloadNotification() {
		notificationManager = (NotificationManager) AApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建一个Notification
		notification = new Notification();
		intent = new Intent(AApplication.getInstance(), HomeTabActivity.class);
		pendingIntent = PendingIntent.getActivity(AApplication.getInstance(), 0, intent, 0);
		notification.icon = R.drawable.logo;
		notification.tickerText = "开始下载";
		notification.setLatestEventInfo(AApplication.getInstance(), appName, "", pendingIntent);
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Rebuilds the intent and views on each progress callback; 1500 of 6000 bytes shows 25%.
	 */
	private void updateProgress(long total, long current){
		intent = new Intent(AApplication.getInstance(), HomeTabActivity.class);
		pendingIntent = PendingIntent.getActivity(AApplication.getInstance(), 0, intent, 0);
		
		notification.setLatestEventInfo(AApplication.getInstance(), appName, "正在下载   : " + (int) (current * 100 / total) + "%",
				pendingIntent);
		// Replaces the standard layout with notification_item: a title, a percent text and a
		// progress bar with maximum 100.
		notification.contentView = new RemoteViews(packageName, R.layout.notification_item);
		notification.contentView.setTextViewText(R.id.notificationTitle, appName + " 正在下载   ");
		notification.contentView.setTextViewText(R.id.notificationPercent, (int) (current * 100 / total) + "%");
		notification.contentView.setProgressBar(R.id.notificationProgress, 100,
				(int) (current * 100 / total), false);
		notificationManager.notify(0, notification);
	}
}

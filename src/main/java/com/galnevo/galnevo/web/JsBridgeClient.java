package com.galnevo.galnevo.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galnevo.galnevo.activity.FillInAmountActivity_99bill;
import com.galnevo.galnevo.activity.Login;
import com.galnevo.galnevo.activity.ProjectDetails;
import com.galnevo.galnevo.activity.ProjectList;
import com.galnevo.galnevo.activity.Register;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.lidroid.xutils.util.LogUtils;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview的客户端
 * 
 */
public class JsBridgeClient extends WebViewClient {

	private WebView webView;
	private Context context;
	private ProgressBar progressBar;
	// the page shown: the one loaded before this client was set, then each page started
	private String pageUrl;

	/**
	 * Keeps only the WebView; context, progressBar and pageUrl stay null.
	 */
	public JsBridgeClient(WebView view) {
		webView=view;
	}

	public JsBridgeClient(WebView webview, Context context, ProgressBar progressBar) {
		this.webView=webview;
		this.context=context;
		this.progressBar=progressBar;
		this.pageUrl=webview.getUrl();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtils.i("shouldOverrideUrlLoading=" + url);
		if (url.startsWith("intent:")) {

			try {
				Intent intent = null;
				try {
					// parseUri builds an Intent from the intent: URL, with the action, data,
					// extras and any component the URL names.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// a page of another site opens only what a browser may, not a screen of this app
				if (!isOwnPage()) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
				}
				view.getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url.startsWith("galnevo://")) {
			String action=url.substring("galnevo://".length());
			int q=action.indexOf("?");
			
			HashMap<String, String> paramMap=new HashMap<>();
			
			if(q>0){
				String actionAndParams=action;
				action=actionAndParams.substring(0,q);
				String paramsString=actionAndParams.substring(q+1);
				String[] params=paramsString.split("&");
				for (int i = 0; i < params.length; i++) {
					int x=params[i].indexOf("=");
					// Pieces without = are skipped, a repeated key keeps its last value, and only
					// values are URL-decoded, so %20 in a value becomes a space.
					if(x<0) continue;
					paramMap.put(params[i].substring(0,x), URLDecoder.decode(params[i].substring(x+1)));
				}
				
				
			}
			
			// An action that matches none of these names is ignored.
			if(action.equals("isLogin")){
				sendIsLogin();
			}else if(action.equals("getLoginState")) {
				sendLoginState();
			}else if(action.equals("redirectProjectList")){
				openProjectList();
			} else if(action.equals("investProject")){
				investProject(paramMap);
			}else if(action.equals("appointProject")){
				appointProject(paramMap);
			}else if(action.equals("getUserData")){
				sendUserData();
			}else if(action.equals("shareProject")){
				shareProject(paramMap);
			}else if(action.equals("register")){
				openRegister();
			}else if(action.equals("login")){
				openLogin();
			}else if(action.equals("oneYuan")){
				openOneYuanInvest(paramMap);
			}else if(action.equals("goToProjectList")){
				goToProjectList();
			}else if(action.equals("closePage")){
				closePage();
			}

		} else {

			view.loadUrl(url);

		}
		// Returning true for every URL means the WebView never navigates on its own; plain links
		// go through the loadUrl above instead.
		return true;
	}

	public void sendIsLogin() {
		SharedPrefs sp = new SharedPrefs(context, "loginsp");
		// The page receives the string true or false.
		callJsCallback("isLogin", sp.isLoggedIn()+"");
	}

	private void openRegister() {
		Intent intent = new Intent(context, Register.class);
		context.startActivity(intent);
	}

	/**
	 * A missing key gives null, which is passed on to ShareUtils unchanged.
	 */
	private void shareProject(HashMap<String, String> paramMap) {
		String content=paramMap.get("content");
		String title=paramMap.get("title");
		String webImageUrl=paramMap.get("outLink");
		String iconUrl=paramMap.get("imageUrl");
		
		String url=paramMap.get("wechatOutLink");

		
		ShareUtils.shareCustomContent(context,content,title,webImageUrl,url,iconUrl);
	}

	private void sendUserData() {
		LocalDbManager db = LocalDbManager.getInstance(context);
		SharedPrefs sp = new SharedPrefs(context, "loginsp");
		// another site's page, or a login whose profile is not cached (its load failed), is answered as a guest
		MyInfo myInfo = sp.isLoggedIn() && isOwnPage() ? db.getMyInfo(Integer.parseInt(sp.getLoginField(1))) : null;
		if(myInfo!=null){
			JSONObject data = new JSONObject();
			try {
				data.put("nickname", myInfo.getNickname());
				data.put("icon", myInfo.getIcon());
				data.put("idcard", myInfo.getIdcard());
				data.put("mobile", myInfo.getMobile());
				data.put("amount", myInfo.getAmount());
				data.put("gain", myInfo.getGain());
				callJsCallback("getUserData", data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// The page receives an empty string in place of the JSON object.
			callJsCallback("getUserData", "");
		}
	}

	private void appointProject(HashMap<String, String> paramMap) {
		Intent intent = new Intent(context, ProjectDetails.class);
		// projectId must be a decimal integer, because Integer.parseInt throws on null or other
		// text; it becomes the proId extra.
		intent.putExtra("proId", Integer.parseInt(paramMap.get("projectId")));
		context.startActivity(intent);
	}

	/**
	 * Opens the same ProjectDetails screen with the same proId extra as appointProject.
	 */
	public void investProject(HashMap<String, String> paramMap) {
		Intent intent = new Intent(context, ProjectDetails.class);
		intent.putExtra("proId", Integer.parseInt(paramMap.get("projectId")));
		context.startActivity(intent);
	}

	public void openProjectList() {
		Intent intent = new Intent(context, ProjectList.class);
		context.startActivity(intent);
	}

	public void sendLoginState() {
		SharedPrefs sp = new SharedPrefs(context, "loginsp");
		// Outside the app's own host, or when logged out, the page gets an empty string instead of
		// userid and session.
		if(sp.isLoggedIn() && isOwnPage()){
			JSONObject data = new JSONObject();
			try {
				data.put("userid", sp.getLoginField(1));
				data.put("session", sp.getLoginField(2));
				callJsCallback("getLoginState", data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			callJsCallback("getLoginState", "");
		}

	}

	/** Only pages of the app's own server are given the login and the user's data. */
	private boolean isOwnPage() {
		// Only hosts are compared, so any page on the base URL's host passes, whatever its scheme,
		// port or path.
		return pageUrl!=null && Uri.parse(ApiClient.getBaseUrl()).getHost().equals(Uri.parse(pageUrl).getHost());
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	private void closePage() {
		((Activity) context).finish();
	}

	private void goToProjectList() {
		// Broadcasts the com.galnevo.galnevo.moreclick action to any registered receiver, then
		// finishes this Activity.
		Intent intent = new Intent();
		intent.setAction("com.galnevo.galnevo.moreclick");
		((Activity) context).sendBroadcast(intent);
		((Activity) context).finish();
	}
	private void openLogin() {
		Intent intent = new Intent(context, Login.class);
		context.startActivity(intent);
	}

	private void openOneYuanInvest(HashMap<String, String> paramMap) {
		// All seven keys are required, since a missing one makes toString throw, and proId,
		// portion, maxPortion and minPortion must parse as numbers; proStatus 2, whether 0 and
		// isOneYuan true are fixed for this entry.
		String proId=paramMap.get("proId").toString();
		String proName=paramMap.get("proName").toString();
		String maxPortion=paramMap.get("maxPortion").toString();
		String minPortion=paramMap.get("minPortion").toString();
		String portion=paramMap.get("portion").toString();
		String rateOfReturn=paramMap.get("rateOfReturn").toString();
		String starttime=paramMap.get("starttime").toString();
		Intent intent = new Intent(context, FillInAmountActivity_99bill.class);
		intent.putExtra("proId",Integer.parseInt(proId));
		intent.putExtra("proStatus", 2);
		intent.putExtra("whether", 0);
		intent.putExtra("portion", Double.parseDouble(portion));
		intent.putExtra("maxPortion", Integer.parseInt(maxPortion));
		intent.putExtra("minPortion", Integer.parseInt(minPortion));
		intent.putExtra("rateOfReturn", rateOfReturn);
		intent.putExtra("starttime", starttime);
		intent.putExtra("proName", proName);
		intent.putExtra("isOneYuan", true);
		context.startActivity(intent);
	}

	private void callJsCallback(String action,String json) {
		// escape for use inside a single-quoted JavaScript string literal
		String escaped=json.replace("\\", "\\\\").replace("'", "\\'");
		// Example: action isLogin with json true runs
		// javascript:galnevoCallback('isLogin','true'). The action is inserted unescaped, and
		// every caller passes a fixed name.
		webView.loadUrl("javascript:galnevoCallback('"+action+"','"+escaped+"')");
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		LogUtils.e("页面加载开始,"+url);
		super.onPageStarted(view, url, favicon);
		// The new URL is recorded as loading starts, so later bridge calls are checked against the
		// page now loading.
		pageUrl=url;
		progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		LogUtils.e("页面加载完成,"+url);
		super.onPageFinished(view, url);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The default from super cancels the load on any certificate error.
		super.onReceivedSslError(view, handler, error);
	}

}

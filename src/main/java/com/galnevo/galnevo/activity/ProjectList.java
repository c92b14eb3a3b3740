/*
 * Shows a paged list of investment projects in one of three modes, picked by the "viptag" intent
 * extra: the main list (0), a VIP list (1) or a new-user list (2), each with its own title,
 * adapter mode and endpoint. Every load goes through loadProjects. Start-up, pull-to-refresh,
 * load-more and the status filter popup each set page and isRefresh and then call it. It posts the
 * login fields and paging values, parses the returned JSON array with Gson into the shared
 * projects list and notifies ProjectDetailAdapter. For the main list with no filter, a refresh
 * first shows the rows cached in the local database.
 */
package com.galnevo.galnevo.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.a.ProjectDetailAdapter;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.bean.ProjectDetail;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectList extends BaseActivity {
	
	@ViewInject(R.id.invest_back)
	TextView investBack;
	
	@ViewInject(R.id.tv_title)
	TextView titleView;
	
	@ViewInject(R.id.screen_project_list)
	RelativeLayout screenLayout;
	
	@ViewInject(R.id.ll_screen)
	View screenView;
	
	@ViewInject(R.id.tv_spinner_title)
	TextView spinnerTitle;
	
	@ViewInject(R.id.nothing)
	TextView emptyView;
	
	@ViewInject(R.id.back)
	View backView;
	
	private XListView xListView;
	
	private ProjectDetailAdapter projectAdapter;
	
	/**
	 * Backing list shared with projectAdapter. It is changed in place, never replaced, so the
	 * adapter keeps seeing the same instance; every change is followed by notifyDataSetChanged.
	 */
	private List<ProjectDetail> projects = new ArrayList<ProjectDetail>();

	/**
	 * True means the next response replaces the list; false means it is appended. Refresh and
	 * filter handlers set it to true, load-more sets it to false.
	 */
	private boolean isRefresh = true; 
	
	/**
	 * Status sent to the main and new-user endpoints: 0 for all, 1 reserve, 2 invest, 3 end and 4
	 * lottery, as set by the popup handlers below.
	 */
	int statusFilter = 0;
	/**
	 * One-based page number. Load-more raises it before the request, and a failed or rejected
	 * response lowers it back.
	 */
	int page = 1;
	/**
	 * 0, 1 or 2 as read from the intent, with 0 when the extra is absent; later branches compare
	 * against these three values only.
	 */
	private int viewTag;
	
	private int pageSize = 10;
	private boolean loaded = false;
	
	private List<ProjectDetail> dbProjects ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("onCreate");
		setContentView(R.layout.project_list_new);
		// Injection must come before setupByViewTag, because that method writes to the injected
		// title and layout views.
		ViewUtils.inject(this);
		viewTag = getIntent().getIntExtra("viptag", 0);
		// Runs before initView because it creates projectAdapter, which initView binds to the
		// list. For a viptag other than 0, 1 or 2, no adapter is created and nothing is loaded.
		setupByViewTag();
		initView();
	}
	
	private View popupView;
	
	private ListView plainListView;
	
	@Override
	public void onBackPressed() {
		// Only the main list with the "all" filter goes through the base class's back handling;
		// any filtered or VIP/new-user screen finishes directly.
		if(statusFilter == 0 && viewTag != 1 && viewTag != 2){
			super.onBackPressed();
		} else {
			finish();
		}
	}
	
	private void setupByViewTag() {
		// The VIP and new-user modes hide the filter bar, so the status popup is only reachable in
		// the main mode. VIP passes 100 as its status, but loadProjects never sends a status for
		// that mode.
		if(viewTag == 1){
			projectAdapter = new ProjectDetailAdapter(this, projects, 1);
			screenLayout.setVisibility(View.GONE);
			investBack.setText("我+");
			titleView.setText("VIP列表");
			loadProjects(100, ApiUrls.getVipListUrl(),viewTag);
		} else if((viewTag == 0)) {
			projectAdapter = new ProjectDetailAdapter(this, projects, 0);
			backView.setVisibility(View.INVISIBLE);
			investBack.setText("首页");
			titleView.setText("项目列表");
			loadProjects(statusFilter, ApiUrls.getProjectListUrl(),viewTag);
		}
		if(viewTag == 2){
			projectAdapter = new ProjectDetailAdapter(this, projects, 2);
			investBack.setText("返回");
			titleView.setText("新手专享");
			screenLayout.setVisibility(View.GONE);
			loadProjects(statusFilter, ApiUrls.getNewPersonProjectListUrl(),viewTag);
		}
	}
	
	private void loadProjects(int status, String url,int viewType){
		// On refresh the list is emptied and, for the unfiltered main list only, refilled from the
		// database cache. The user then sees cached rows while the request runs, and they stay if
		// the request fails.
		if(isRefresh){
			projects.clear();
			if(status == 0 && viewTag != 1 && viewTag != 2) {
				try {
					dbProjects = AApplication.getInstance().getDbUtils().findAll(ProjectDetail.class);
					if(dbProjects != null){
						projects.addAll(dbProjects);
					}
				} catch (DbException e) {
					LogUtils.e(e.toString());
					e.printStackTrace();
				}
			}
			projectAdapter.notifyDataSetChanged();
		}
		// Request body: userid and session come from login fields 1 and 2, turned into strings by
		// concatenation, plus pagesize and page; status is left out for the VIP mode (viewType 1).
		JSONObject params = new JSONObject();
		SharedPrefs prefs = new SharedPrefs(this, "loginsp");
		try {
			params.put("userid", prefs.getLoginField(1) + "");
			params.put("session", prefs.getLoginField(2) + ""); 
			params.put("pagesize", pageSize);
			params.put("page", page);
			if(viewType != 1){
				params.put("status", status);	
			}

			LoadDialog.showLoading(this, "加载数据");
			RequestUtils.postWithParams(this, url, params, new RequestUtils.JsonResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					LoadDialog.dismissLoading();
					// Both pull indicators are stopped before parsing, so they stop even if the
					// JSON below throws.
					onLoadComplete();
					try {
						if(response.getInt("status") == 1){
							JSONArray array;
							// The VIP endpoint returns the array directly under "data", while the
							// other two nest it one level deeper as data.data.
							if(viewTag == 1){
								array = response.getJSONArray("data");
							} else {
								array = response.getJSONObject("data").getJSONArray("data");  
							}
							noMoreData = array.length() < pageSize;
							// The list is cleared again because the refresh path may have filled
							// it with cached rows, which the fresh page must replace rather than
							// follow.
							if(isRefresh){
								projects.clear();
							}
							Gson gson = new Gson();
							int length = array.length();
							// A short page means no more data: with pageSize 10, 7 rows turn
							// load-more off and exactly 10 turn it on. A longer array leaves the
							// setting unchanged.
							if(length < pageSize){
								xListView.setPullLoadEnable(false);
							} else if(length == pageSize){
								xListView.setPullLoadEnable(true);
							}
							for(int i=0; i<array.length(); i++){
								ProjectDetail detail = gson.fromJson(((JSONObject) array.opt(i)).toString(),ProjectDetail.class);
								LogUtils.d(detail.getImage()+"");
								projects.add(detail);
							}
							// Only the main list's unfiltered first page is written to the local
							// cache. It is cleared and then rewritten from the full list. This is the
							// same data the refresh path reads back when status is 0.
							if(status == 0 && page == 1 && viewTag != 2){
								LocalDbManager.clearProjectDetails();
								LocalDbManager.saveProjectDetails(projects);
							}
							projectAdapter.notifyDataSetChanged();
						} else {
							// Undoes the page++ from load-more, so the next pull asks for the same
							// page again. For example, a failed request for page 3 sets page back
							// to 2, and the next onLoadMore requests 3 again. A refresh keeps page
							// at 1.
							if(page > 1){
								page--;
							}
							ToastUtils.showToastText(ProjectList.this, response.getString("message"), Toast.LENGTH_SHORT);
							xListView.setPullLoadEnable(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// The failure path mirrors the rejected-status path: it closes the dialog,
					// rolls back the page, stops the indicators and disables load-more until the
					// next refresh.
					super.onFailure(statusCode, headers, responseString, throwable);
					LoadDialog.dismissLoading();
					if(page > 1){
						page--;
					}
					onLoadComplete();
					ToastUtils.showToastIcon(ProjectList.this, R.string.network_failure, Toast.LENGTH_SHORT);
					xListView.setPullLoadEnable(false);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
		
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return projects.size();
		}

		@Override
		public Object getItem(int position) {
			return projects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(ProjectList.this, R.layout.item_homepage, null);
				holder = new ViewHolder();

				holder.projectName = (TextView) convertView.findViewById(R.id.projectName);
				holder.startTime = (TextView) convertView.findViewById(R.id.starttime);
				holder.holdTime = (TextView) convertView.findViewById(R.id.holdtime);
				holder.rateOfReturn = (TextView) convertView.findViewById(R.id.rateOfReturn);
				holder.amount = (TextView) convertView.findViewById(R.id.amount);
				holder.image = (ImageView) convertView.findViewById(R.id.imageview_item);
				holder.projectId = (TextView) convertView.findViewById(R.id.projectid);
				holder.reserveLayout = (FrameLayout)convertView.findViewById(R.id.fl_yuyue);
				holder.rushLayout = (FrameLayout)convertView.findViewById(R.id.fl_qianggou);
				holder.lotteryLayout = (FrameLayout)convertView.findViewById(R.id.fl_chouman);
				holder.endLayout = (FrameLayout)convertView.findViewById(R.id.fl_jieshu);
				holder.offlineLayout = (FrameLayout)convertView.findViewById(R.id.fl_xiaxian);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			ProjectDetail detail = projects.get(position);
			holder.projectName.setText(detail.getName());
			holder.startTime.setText(detail.getStarttime());
			holder.holdTime.setText(detail.getHoldtime());
			holder.rateOfReturn.setText(detail.getRateOfReturn());
			holder.amount.setText(String.format("%.2f",detail.getAmount()));
			holder.image.setBackgroundResource(R.drawable.nophoto);
			holder.projectId.setText(detail.getTYPE()+detail.getProNumber());
			if(detail.getStatus() == 1){
				holder.reserveLayout.setVisibility(View.VISIBLE);
				holder.rushLayout.setVisibility(View.GONE);
				holder.lotteryLayout.setVisibility(View.GONE);
				holder.endLayout.setVisibility(View.GONE);
				holder.offlineLayout.setVisibility(View.GONE);
			} else if(detail.getStatus() == 2){
				holder.reserveLayout.setVisibility(View.GONE);
				holder.rushLayout.setVisibility(View.VISIBLE);
				holder.lotteryLayout.setVisibility(View.GONE);
				holder.endLayout.setVisibility(View.GONE);
				holder.offlineLayout.setVisibility(View.GONE);
			} else if(detail.getStatus() == 3){
				holder.reserveLayout.setVisibility(View.GONE);
				holder.rushLayout.setVisibility(View.GONE);
				holder.lotteryLayout.setVisibility(View.VISIBLE);
				holder.endLayout.setVisibility(View.GONE);
				holder.offlineLayout.setVisibility(View.GONE);
			} else if(detail.getStatus() == 4){
				holder.reserveLayout.setVisibility(View.GONE);
				holder.rushLayout.setVisibility(View.GONE);
				holder.lotteryLayout.setVisibility(View.GONE);
				holder.endLayout.setVisibility(View.VISIBLE);
				holder.offlineLayout.setVisibility(View.GONE);
			} else {
				holder.reserveLayout.setVisibility(View.GONE);
				holder.rushLayout.setVisibility(View.GONE);
				holder.lotteryLayout.setVisibility(View.GONE);
				holder.endLayout.setVisibility(View.GONE);
				holder.offlineLayout.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(detail.getImage(),holder.image,AApplication.getInstance().getNoPhotoOptions());
			return convertView;
		}
		
		class ViewHolder{
			TextView projectName;
			TextView startTime;
			TextView holdTime;
			TextView rateOfReturn;
			TextView amount;
			ImageView image;
			TextView projectId;
			protected FrameLayout reserveLayout;
			protected FrameLayout rushLayout;
			protected FrameLayout lotteryLayout;
			protected FrameLayout endLayout;
			protected FrameLayout offlineLayout;
		}
		
	};
	private boolean noMoreData = false;
	
	private void initView() {
		LogUtils.d("initview");
		// XListView supplies pull-to-refresh and load-more callbacks. Both pick the endpoint by
		// viewTag, the same way setupByViewTag does, so each mode keeps paging its own URL.
		xListView = (XListView) findViewById(R.id.lv_list);
		xListView.setAdapter(projectAdapter);
		xListView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {	
	            // A refresh always restarts from the first page while keeping the current
	            // statusFilter.
	            page = 1;
	            isRefresh = true;
	            if(viewTag == 1){
	            	loadProjects(100,ApiUrls.getVipListUrl(),viewTag);
	            } else if(viewTag == 0) {
	            	loadProjects(statusFilter,ApiUrls.getProjectListUrl(),viewTag);	            	
	            } else if(viewTag == 2){
	            	loadProjects(statusFilter,ApiUrls.getNewPersonProjectListUrl(),viewTag);
	            }
			}

			@Override
			public void onLoadMore() {
	            // Appends the next page. If the request fails, the response handlers roll page
	            // back.
	            isRefresh = false;
	            page++;
				if(viewTag == 1){
	            	loadProjects(100,ApiUrls.getVipListUrl(),viewTag);
	            } else if(viewTag == 0) {
	            	loadProjects(statusFilter,ApiUrls.getProjectListUrl(),viewTag);
	            } else if(viewTag == 2){
	            	loadProjects(statusFilter,ApiUrls.getNewPersonProjectListUrl(),viewTag);
	            }
			}
		});
		
		// The popup is built once, and its handlers capture the final views below. Each option
		// hides all five check icons, shows its own, copies its label into the filter bar, and
		// then reloads page 1 of the main list with its status code.
		popupView = View.inflate(this, R.layout.screen_popupwindow, null);
        // 创建弹出窗口对象
        final PopupWindow popupWindow = new PopupWindow(popupView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
                
        RelativeLayout  allLayout = (RelativeLayout) popupView.findViewById(R.id.rl_suoyou);
        RelativeLayout  reserveLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yuyue);
        RelativeLayout  investLayout = (RelativeLayout) popupView.findViewById(R.id.rl_touzi);
        RelativeLayout  lotteryLayout = (RelativeLayout) popupView.findViewById(R.id.rl_chouman);
        RelativeLayout  endLayout = (RelativeLayout) popupView.findViewById(R.id.rl_jieshu);
        final TextView  allText = (TextView) popupView.findViewById(R.id.tv_suoyou);
        final TextView  reserveText = (TextView) popupView.findViewById(R.id.tv_yuyue);
        final TextView  investText = (TextView) popupView.findViewById(R.id.tv_touzi);
        final TextView  lotteryText = (TextView) popupView.findViewById(R.id.tv_chouman);
        final TextView  endText = (TextView) popupView.findViewById(R.id.tv_jieshu);
        final ImageView allIcon = (ImageView) popupView.findViewById(R.id.iv_suoyou);
        final ImageView reserveIcon = (ImageView) popupView.findViewById(R.id.iv_yuyue);
        final ImageView investIcon = (ImageView) popupView.findViewById(R.id.iv_touzi);
        final ImageView lotteryIcon = (ImageView) popupView.findViewById(R.id.iv_chouman);
        final ImageView endIcon = (ImageView) popupView.findViewById(R.id.iv_jieshu);
        
        
        reserveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allIcon.setVisibility(View.INVISIBLE);
				reserveIcon.setVisibility(View.INVISIBLE);
				investIcon.setVisibility(View.INVISIBLE);
				endIcon.setVisibility(View.INVISIBLE);
				lotteryIcon.setVisibility(View.INVISIBLE);
				reserveIcon.setVisibility(View.VISIBLE);
				spinnerTitle.setText(reserveText.getText().toString());
				statusFilter = 1;
				isRefresh = true;
				page = 1;
				// Always uses the main list URL, which is correct because only the main mode shows
				// the filter bar that opens this popup.
				loadProjects(statusFilter, ApiUrls.getProjectListUrl(),viewTag);
				popupWindow.dismiss();
			}
		});
        allLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allIcon.setVisibility(View.INVISIBLE);
				reserveIcon.setVisibility(View.INVISIBLE);
				investIcon.setVisibility(View.INVISIBLE);
				endIcon.setVisibility(View.INVISIBLE);
				lotteryIcon.setVisibility(View.INVISIBLE);
				allIcon.setVisibility(View.VISIBLE);
				spinnerTitle.setText(allText.getText().toString());
				statusFilter = 0;
				isRefresh = true;
				page = 1;
				loadProjects(statusFilter, ApiUrls.getProjectListUrl(),viewTag);
				popupWindow.dismiss();
			}
		});
        investLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allIcon.setVisibility(View.INVISIBLE);
				reserveIcon.setVisibility(View.INVISIBLE);
				investIcon.setVisibility(View.INVISIBLE);
				endIcon.setVisibility(View.INVISIBLE);
				lotteryIcon.setVisibility(View.INVISIBLE);
				investIcon.setVisibility(View.VISIBLE);
				spinnerTitle.setText(investText.getText().toString());
				statusFilter = 2;
				isRefresh = true;
				page = 1;
				loadProjects(statusFilter, ApiUrls.getProjectListUrl(),viewTag);
				popupWindow.dismiss();
			}
		});
        lotteryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allIcon.setVisibility(View.INVISIBLE);
				reserveIcon.setVisibility(View.INVISIBLE);
				investIcon.setVisibility(View.INVISIBLE);
				endIcon.setVisibility(View.INVISIBLE);
				lotteryIcon.setVisibility(View.INVISIBLE);
				lotteryIcon.setVisibility(View.VISIBLE);
				spinnerTitle.setText(lotteryText.getText().toString());
				statusFilter = 4;
				isRefresh = true;
				page = 1;
				loadProjects(statusFilter, ApiUrls.getProjectListUrl(),viewTag);
				popupWindow.dismiss();
			}
		});
        endLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allIcon.setVisibility(View.INVISIBLE);
				reserveIcon.setVisibility(View.INVISIBLE);
				investIcon.setVisibility(View.INVISIBLE);
				endIcon.setVisibility(View.INVISIBLE);
				lotteryIcon.setVisibility(View.INVISIBLE);
				endIcon.setVisibility(View.VISIBLE);
				spinnerTitle.setText(endText.getText().toString());
				statusFilter = 3;
				isRefresh = true;
				page = 1;
				loadProjects(statusFilter, ApiUrls.getProjectListUrl(),viewTag);
				popupWindow.dismiss();
			}
		});
        
        screenView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Outside-touchable, focusable and a background drawable are set together so a tap
				// outside the popup dismisses it.
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
	            int[] location = new int[2];
	            // The popup is placed relative to the filter bar's window coordinates rather than
	            // anchored as a dropdown, so its position follows wherever the bar sits in the
	            // window.
	            screenLayout.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
		        popupWindow.showAtLocation(screenLayout, Gravity.TOP|Gravity.LEFT, location[0], location[1]+149);
			}
		});
	}
	
	@Override
	public void onShareClick() {
		ShareUtils.shareFundPlatform(this);
		AnalyticsUtils.dismissPopup();
	}
	
	/**
	 * 测量标题栏和筛选栏的总高度
	 */
	private int measureHeaderHeight() {
		RelativeLayout headerTitle = (RelativeLayout) findViewById(R.id.actionbar_project_list);
		LinearLayout headerSort = (LinearLayout) findViewById(R.id.screen_project_list);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		headerTitle.measure(w, h);
		headerSort.measure(w, h);
		int titleHeight = headerTitle.getMeasuredHeight();
		int sortHeight = headerSort.getMeasuredHeight();
		LogUtils.d(titleHeight+sortHeight+"");
		return titleHeight+sortHeight;
	}
	
	/**
	 * Called from both response handlers, which cannot tell whether a refresh or a load-more
	 * started the request, so it stops both indicators and stamps the refresh time.
	 */
	private void onLoadComplete(){
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getString(R.string.refresh_just));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.d("onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.d("onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.d("onDestroy");
	}

}

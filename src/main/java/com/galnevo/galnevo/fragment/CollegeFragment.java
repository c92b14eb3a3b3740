/*
 * Shows a paged list of info items of one type, fetched from the info-list API, and opens a tapped
 * item's outlink in WebViewActivity. onCreateView wires an XListView to the shared infoList
 * through the anonymous adapter. Pull-to-refresh resets page to 0 and sets refreshing, load-more
 * advances page, and both call loadData. loadData posts the login fields, type, page and
 * PAGE_SIZE; its success callback empties infoList only on a refresh, appends the parsed items and
 * notifies the adapter, while its failure callback steps page back. onCreateView must run before
 * loadData, because both callbacks use listView.
 */
package com.galnevo.galnevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.WebViewActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.bean.INFO_LIST;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.widget.XListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollegeFragment extends NoBugFragment {
	private static CollegeFragment instance;
	public View rootView2;
	private XListView listView;
	/**
	 * Items requested per page; a reply shorter than this marks the last page.
	 */
	static final int PAGE_SIZE = 10;
	boolean noMoreData = false;
	/**
	 * Zero-based page index sent to the server; onRefresh resets it, onLoadMore advances it, and a
	 * failed request takes it back by one.
	 */
	int page = 0;// 页码数
	/**
	 * Only the first onActivityCreated call on this instance fetches data.
	 */
	boolean firstLoad = true;
	/**
	 * Set by onRefresh and cleared by the success callback once it has emptied infoList, so a
	 * refresh replaces the list while a load-more appends to it.
	 */
	private boolean refreshing;
	/**
	 * type is sent unchanged as the request's type parameter, so each instance lists one category.
	 */
	public CollegeFragment(int type) {
		this.type=type;
	}

	List<INFO_LIST> infoList = new ArrayList<INFO_LIST>();
	private int type;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view; the layout is built in onCreateView, which is overridden directly.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView2 = inflater.inflate(R.layout.college_info_new, null);
		listView = (XListView) rootView2.findViewById(R.id.lv_list);
		// The adapter reads infoList directly, so changing the list and then calling
		// notifyDataSetChanged is enough to redraw the rows.
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {
			
			@Override
			public void onRefresh() {
				page=0;
				refreshing=true;
				loadData();
			}
			
			@Override
			public void onLoadMore() {
				refreshing=false;
				page++;
				loadData();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Returning true consumes the long press, so it does nothing and the click
				// listener is not fired after it.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of infoList indices, so list position 1 opens
				// infoList index 0.
				String url = infoList.get(position - 1).outlink;
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
						startActivity(intent);

			}
		});
		return rootView2;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(firstLoad){
			firstLoad=false;
			loadData();
			// finishRefresh runs as soon as the request is posted; the callbacks call it again
			// when the reply arrives.
			finishRefresh();
		}

	}

	public void loadData() {
		if(page==0||!refreshing){
			LoadDialog.showLoading(getActivity(), "获取数据");
		}
		JSONObject params = new JSONObject();
		try {
			// userid and session are login fields 1 and 2 of the loginsp preferences and go with
			// every page request.
			SharedPrefs sp = new SharedPrefs(getActivity(), "loginsp");
			params.put("userid", sp.getLoginField(1));
			params.put("session", sp.getLoginField(2));
			params.put("type", type);
			params.put("page", page);
			params.put("pagesize", PAGE_SIZE);

			RequestUtils.postWithParams(getActivity(),
					ApiUrls.getInfoListUrl(), params,
					new RequestUtils.JsonResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							LoadDialog.dismissLoading();
							finishRefresh();
							// The list is emptied only here, on a successful reply to a refresh,
							// so a failed refresh leaves the old rows on screen.
							if (refreshing) {
								infoList.clear();
								refreshing=false;
							}

							try {
								String status = response.getString("status");
								// A status of "1" means success; any other status disables
								// load-more and shows the server's message, or an empty toast when
								// message is absent.
								if ("1".equals(status)) {
									JSONArray data = response
											.getJSONArray("data");
									noMoreData = data.length() < PAGE_SIZE;
									Gson gson = new Gson();
									int datanum = data.length();
									if (data.length() > 0) {
										for (int i = 0; i < data.length(); i++) {
											INFO_LIST info = gson
													.fromJson(
															data.get(i)
																	.toString(),
															INFO_LIST.class);
											infoList.add(info);
											// A full page of 10 items enables load-more and a
											// shorter one disables it: a reply of 7 ends paging,
											// while 10 keeps the footer active so the next pull
											// asks for page+1. An empty array leaves the setting
											// as it was.
											if (datanum < PAGE_SIZE) {
												listView.setPullLoadEnable(false);
											} else if (datanum == PAGE_SIZE) {
												listView.setPullLoadEnable(true);
											}
										}
									}

									// Runs even for an empty page, so a refresh that emptied
									// infoList also clears the rows.
									adapter.notifyDataSetChanged();

								} else {
									LogUtils.d("获取数据失败。。。");
									listView.setPullLoadEnable(false);
									ToastUtils.showToastText(listView.getContext(),
											response.optString("message", ""),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							LoadDialog.dismissLoading();
							finishRefresh();
							// Stepping back keeps the next onLoadMore on the same page: if page 3
							// fails, page returns to 2 and the next load-more asks for 3 again.
							// Page 0 is never decremented.
							if (page > 0) {
								page--;
							}
							listView.setPullLoadEnable(false);
							ToastUtils.showToastText(
									listView.getContext(),
									listView.getContext().getString(
											R.string.network_failure),
									Toast.LENGTH_SHORT);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rows come straight from infoList, and getItemId returns the position, so ids shift whenever
	 * the list is cleared.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			INFO_LIST inf = infoList.get(position);
			ViewHolder holder = null;
			// item_colleage is inflated only when no recycled view is offered, and its four child
			// views are cached in a ViewHolder tag that recycled rows reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_colleage, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.type);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.reading = (TextView) convertView
						.findViewById(R.id.reading);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null or empty headpic hides the icon with GONE; rows are recycled, so visibility
			// is set on both branches or an earlier row's image would stay visible.
			if (inf.headpic != null && !"".equals(inf.headpic)) {
				holder.icon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(inf.headpic,
						holder.icon,
						AApplication.getInstance().getNoPhotoOptions());
			} else {
				holder.icon.setVisibility(View.GONE);
			}
			holder.title.setText(inf.getTitle());
			holder.time.setText(inf.getUpdatetime());
			holder.reading.setText("阅读" + inf.getRead());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView time;
			TextView reading;
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Ends both the pull-down refresh and the load-more animations and stamps the refresh time;
	 * every reply path calls it, so no indicator keeps spinning.
	 */
	private void finishRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(listView.getContext().getString(R.string.refresh_just));
	}
}

/*
 * Shows locally stored push messages in a pull-to-refresh list filled from LocalDbManager, ten
 * rows per page. A tap opens the message's outlink in WebViewActivity. The messages field is what
 * the adapter reads. The first load, refresh, load more, row deletion and onNewIntent all change
 * it and then call notifyDataSetChanged and updateEmptyState. noMoreData is set after each fetch
 * from whether a full page came back, and it decides whether pull-to-load stays enabled. The edit
 * button flips editMode, which the adapter reads to show or hide each row's delete icon.
 */
package com.galnevo.galnevo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.bean.JPushContent;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表
 *
 */
public class PushMsg extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.tv_title)
	TextView titleView;
	@ViewInject(R.id.invest_back)
	TextView backButton;
	@ViewInject(R.id.tv_edit)
	TextView editButton;
	@ViewInject(R.id.rl_edit)
	RelativeLayout editLayout;
	@ViewInject(R.id.nothing)
	TextView emptyView;
	private ImageView deleteIcon;
	private ImageView picView;
	private TextView titleText;
	private TextView contentText;
	private TextView timeText;
	private XListView listView;
	/**
	 * The adapter reads this field on every call, so refresh can assign a new list here and the
	 * adapter still sees it.
	 */
	public List<JPushContent> messages = new ArrayList<JPushContent>();
	private boolean focusFlag = false;
	final static int PAGE_SIZE = 10;
	/**
	 * Zero-based page counter. Refresh resets it to 0 and each load more adds one; load more reads
	 * on from the rows shown, not from this page.
	 */
	int pageIndex = 0;
	/**
	 * While true the delete icons stay hidden; each press of the edit button flips it.
	 */
	boolean editMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_new);
		// Must run after setContentView so the annotated ids are found, and before initListView,
		// which uses titleView, backButton and emptyView.
		ViewUtils.inject(this);
		initListView();
		initEditButton();
		updateEmptyState();
	}

	private void initListView() {
		titleView.setText("消息");
		backButton.setText("首页");

		listView = (XListView) findViewById(R.id.lv_list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				pageIndex = 0;
				LocalDbManager dbm = LocalDbManager.getInstance(PushMsg.this);
				messages = dbm.getMessagePage(pageIndex, PAGE_SIZE);
				// A short page ends paging: with PAGE_SIZE 10, a refresh that returns 7 rows sets
				// noMoreData and disables pull-to-load.
				noMoreData = messages.size() < PAGE_SIZE;
				LogUtils.d(messages.size() + "");
				stopListRefresh();
				if (noMoreData) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				updateEmptyState();
			}

			@Override
			public void onLoadMore() {
				pageIndex += 1;
				// Once noMoreData is set, a pull only shows a toast, although pageIndex has
				// already been increased.
				if (noMoreData) {
					ToastUtils.showToastText(PushMsg.this, "没有更多数据了", Toast.LENGTH_SHORT);
					listView.setPullLoadEnable(false);
				} else {
					LocalDbManager dbm = LocalDbManager
							.getInstance(PushMsg.this);
					// The next page starts after the rows shown, so rows deleted since are not
					// skipped.
					List<JPushContent> next = dbm.getMessagePage(0,
							messages.size() + PAGE_SIZE);
					// Math.min keeps the start index inside next, so a result shorter than the
					// rows shown gives an empty list instead of an out-of-range error. Example: 10
					// rows shown and 16 returned leaves rows 10 to 15, which is six rows, under
					// PAGE_SIZE, so paging ends.
					next = next.subList(Math.min(messages.size(), next.size()), next.size());
					noMoreData = (next.size() < PAGE_SIZE);
					messages.addAll(next);
					if (noMoreData) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					stopListRefresh();
					adapter.notifyDataSetChanged();
					updateEmptyState();
				}
			}

		});
		LocalDbManager dbm = LocalDbManager.getInstance(this);
		messages = dbm.getMessagePage(0, PAGE_SIZE);
		// The messages are marked read when the screen opens, after the first page has been
		// fetched.
		dbm.markMessagesRead();
		noMoreData = messages.size() < PAGE_SIZE;
		// Only this first load switches between the list and the empty text; later changes toggle
		// only the edit bar.
		if (messages.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		stopListRefresh();
		if (noMoreData) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (focusFlag == true) {
			focusFlag = false;
		}
	}

	@SuppressLint("NewApi")
	private void initEditButton() {
		LogUtils.d("ccc");
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.notifyDataSetChanged();
				if (editMode) {
					editButton.setText("取消编辑");
				} else {
					editButton.setText("编辑");
				}
				// The label names the next action. When editMode goes from true to false the
				// delete icons appear and the button offers 取消编辑.
				editMode = !editMode;
			}

		});
	}

	/**
	 * Shows the edit bar only while messages holds at least one row; a null list counts as empty.
	 */
	private void updateEmptyState() {
		if (messages == null || messages.isEmpty()) {
			editLayout.setVisibility(View.GONE);
		} else {
			editLayout.setVisibility(View.VISIBLE);
		}
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final JPushContent item = messages.get(position);
			int msgType = 0;
			// A non-empty headpic selects the picture layout (type 2), and anything else selects
			// the text layout (type 1). Only the text layout shows the description.
			if (item.headpic != null && !"".equals(item.headpic)) {
				msgType = 2;
			} else {
				msgType = 1;
			}
			LogUtils.d(position + "----" + item.headpic);
			View view = null;
			if (msgType == 1) {
				view = View.inflate(PushMsg.this, R.layout.item_message_text,
						null);
				// These activity fields are overwritten by every getView call; the delete listener
				// relies on the captured item and position instead.
				timeText = (TextView) view.findViewById(R.id.tv_updatetime);
				titleText = (TextView) view.findViewById(R.id.tv_title);
				contentText = (TextView) view.findViewById(R.id.tv_content);
				deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);

				timeText.setText(item.updatetime);
				titleText.setText(item.title);
				contentText.setText(item.description);

			} else {
				view = View.inflate(PushMsg.this, R.layout.item_message_pic,
						null);
				timeText = (TextView) view.findViewById(R.id.tv_updatetime);
				titleText = (TextView) view.findViewById(R.id.tv_title);
				picView = (ImageView) view.findViewById(R.id.iv_pic);
				deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
				timeText.setText(item.updatetime);
				titleText.setText(item.title);
				ImageLoader.getInstance().displayImage(item.headpic, picView, AApplication.getInstance().getNoPhotoOptions());
			}
			if (TextUtils.isEmpty(item.updatetime)) {
				timeText.setVisibility(View.GONE);
			} else {
				timeText.setVisibility(View.VISIBLE);
			}
			if (editMode == true) {
				deleteIcon.setVisibility(View.GONE);
			} else {
				deleteIcon.setVisibility(View.VISIBLE);
			}

			// Deletes the row from the database by its id and from the shown list by the position
			// captured when the row was built.
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LocalDbManager dbm = LocalDbManager
							.getInstance(PushMsg.this);
					dbm.deleteMessage(item.id);
					ToastUtils.showToastText(PushMsg.this, "消息删除成功",
							Toast.LENGTH_SHORT);
					messages.remove(position);
					adapter.notifyDataSetChanged();
					updateEmptyState();
				}
			});
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

	};
	/**
	 * Shared by the first load, refresh and load more; it is true once a fetch returned fewer than
	 * PAGE_SIZE rows.
	 */
	boolean noMoreData = false;

	/**
	 * 停止刷新
	 */
	private void stopListRefresh() {
		// Ends both the refresh and the load-more animations, whichever was running, and then
		// stamps the header time.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getString(R.string.refresh_just));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 indexes messages, so list position 1 opens the first message.
		JPushContent content = messages.get(position - 1);
		// ----------------- 处理推送消息的跳转链接
		String url = content.outlink;
		LogUtils.d(url + "");
		String depict = content.description;
		String title = content.title;
		// Only messages with a non-empty outlink open a page. The id goes along as a string, with
		// tag "1".
		if (!"".equals(url) && url != null) {
			Intent intent = new Intent(PushMsg.this, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("depict", depict);
			intent.putExtra("title", title);
			intent.putExtra("tag", "1");
			intent.putExtra("id", content.id + "");
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// deleteId arrives as a string, and Integer.parseInt throws if it is not numeric. Only the
		// first message with that id is removed, and only from the shown list, not from the
		// database.
		String msgid = intent.getStringExtra("deleteId");
		if (!TextUtils.isEmpty(msgid)) {
			int deleteId = Integer.parseInt(msgid);

			for (int i = 0; i < messages.size(); i++) {

				if (messages.get(i).id == deleteId) {
					messages.remove(i);
					break;
				}
			}

			adapter.notifyDataSetChanged();
			updateEmptyState();
		}
	}

}

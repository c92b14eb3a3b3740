/*
 * Binds investment projects into item_project rows and sends every tap to the ProjectDetails
 * screen. Each row shows an ID built from type, nature and number, the name, hold time, return
 * rate and a grouped amount. It then picks one of five button frames, and a matching set of time
 * or progress views, from the project's status: 1, 2, 3, 4, or anything else. Every branch sets
 * the visibility of all these views because rows are recycled, and ProjectClickListener looks the
 * project up by position when the row is clicked.
 */
package com.galnevo.galnevo.a;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.ProjectDetails;
import com.galnevo.galnevo.bean.ProjectDetail;

import java.text.DecimalFormat;
import java.util.List;

public class ProjectDetailAdapter extends BaseAdapter{

	private Context context;
	private List<ProjectDetail> projects;
	/**
	 * Not used for display; passed unchanged to ProjectDetails as the vip_tag extra.
	 */
	private int vipTag;

	/**
	 * Caches every child view looked up once, so recycled rows are rebound without repeating
	 * findViewById.
	 */
	private class ProjectViewHolder {
		TextView projectId;
		TextView projectName;
		TextView amount;
		TextView rateOfReturn;
		TextView realRateLabel;
		TextView holdTime;
		TextView startTime;
		TextView endTime;
		TextView receivedPaymentsTime;
		TextView chipProgressText;
		ProgressBar projectProgress;
		Button yuyueButton;
		Button qianggouButton;
		Button choumanButton;
		Button jieshuButton;
		Button xiaxianButton;
		FrameLayout yuyueLayout;
		FrameLayout qianggouLayout;
		FrameLayout choumanLayout;
		FrameLayout jieshuLayout;
		FrameLayout xiaxianLayout;
		View itemView;
		View buttonView;
		View qianggouView;
	}

	public ProjectDetailAdapter(Context context, List<ProjectDetail> projects, int vipTag) {
		this.context = context;
		this.projects = projects;
		this.vipTag = vipTag;
	}

	@Override
	public int getCount() {
		return projects != null ? projects.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		// Negative positions yield null instead of reaching the list.
		return position >= 0 ? 
				(projects != null ? projects.get(position) : null)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectViewHolder holder;
		if(convertView == null){
			holder = new ProjectViewHolder();
			// Inflated without a parent; all lookups happen once here and the holder is stored as
			// the view's tag.
			convertView = View.inflate(context, R.layout.item_project, null);
			holder.receivedPaymentsTime = (TextView) convertView.findViewById(R.id.received_payments_time);
			holder.endTime = (TextView) convertView.findViewById(R.id.endtime);
			holder.projectName = (TextView) convertView.findViewById(R.id.projectName);
			holder.itemView =  convertView.findViewById(R.id.item_view);
			holder.buttonView = convertView.findViewById(R.id.button_view);
			holder.yuyueButton = (Button) convertView.findViewById(R.id.yuyue_btn);
			holder.xiaxianButton = (Button) convertView.findViewById(R.id.xiaxian_btn);
			holder.jieshuButton = (Button) convertView.findViewById(R.id.jiesu_btn);
			holder.qianggouButton = (Button) convertView.findViewById(R.id.qianggou_btn);
			holder.choumanButton = (Button) convertView.findViewById(R.id.chouman_btn);
			holder.chipProgressText = (TextView) convertView.findViewById(R.id.chip_progress);
			holder.qianggouView = convertView.findViewById(R.id.fl_qianggou_view);
			holder.projectProgress = (ProgressBar) convertView.findViewById(R.id.project_progress);
			holder.startTime = (TextView) convertView.findViewById(R.id.starttime);
			holder.realRateLabel = (TextView) convertView.findViewById(R.id.textview_1);
			holder.holdTime = (TextView) convertView.findViewById(R.id.holdtime);
			holder.rateOfReturn = (TextView) convertView.findViewById(R.id.rateOfReturn);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.projectId = (TextView) convertView.findViewById(R.id.projectid);
			holder.yuyueLayout = (FrameLayout) convertView.findViewById(R.id.fl_yuyue);
			holder.qianggouLayout = (FrameLayout) convertView.findViewById(R.id.fl_qianggou);
			holder.choumanLayout = (FrameLayout) convertView.findViewById(R.id.fl_chouman);
			holder.jieshuLayout = (FrameLayout) convertView.findViewById(R.id.fl_jieshu);
			holder.xiaxianLayout = (FrameLayout) convertView.findViewById(R.id.fl_xiaxian);
			convertView.setTag(holder);
		} else {
			holder = (ProjectViewHolder) convertView.getTag();
		}
		ProjectDetail project = projects.get(position);
		// The ID concatenates type, nature and project number with no separator.
		holder.projectId.setText(project.getTYPE() + project.getNature() + project.getProNumber());
		holder.projectName.setText(project.getName());
		holder.holdTime.setText(project.getHoldtime());
		holder.rateOfReturn.setText(project.getRateOfReturn());
		// Reset on every bind because the status 4 branch replaces this label and the rate;
		// without the reset, a recycled row would keep them.
		holder.realRateLabel.setText("预期年化收益率");
		//转换投资金额格式
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		String amount = df.format(project.getAmount());
		// The amount is prefixed with the fullwidth currency sign.
		holder.amount.setText("\uffe5" + amount);

		// Status 1 shows only the yuyue frame and the start time, on the round_shape background.
		if (project.getStatus() == 1) {
			//预约状态
			//显示一组内容
			holder.yuyueLayout.setVisibility(View.VISIBLE);
			holder.qianggouLayout.setVisibility(View.GONE);
			holder.choumanLayout.setVisibility(View.GONE);
			holder.jieshuLayout.setVisibility(View.GONE);
			holder.xiaxianLayout.setVisibility(View.GONE);
			holder.startTime.setVisibility(View.VISIBLE);
			//隐藏另外一组内容
			holder.endTime.setVisibility(View.GONE);
			holder.projectProgress.setVisibility(View.GONE);
			holder.chipProgressText.setVisibility(View.GONE);
			holder.receivedPaymentsTime.setVisibility(View.GONE);
			//设置内容
			holder.startTime.setText(project.getStarttime() + "开抢");
			holder.itemView.setBackgroundResource(R.drawable.round_shape);
		} else if (project.getStatus() == 2) {
			//抢购中状态
			//显示一组内容
			holder.yuyueLayout.setVisibility(View.GONE);
			holder.qianggouLayout.setVisibility(View.VISIBLE);
			holder.choumanLayout.setVisibility(View.GONE);
			holder.jieshuLayout.setVisibility(View.GONE);
			holder.xiaxianLayout.setVisibility(View.GONE);
			holder.projectProgress.setVisibility(View.VISIBLE);
			holder.chipProgressText.setVisibility(View.VISIBLE);
			//隐藏另外一组内容
			holder.startTime.setVisibility(View.GONE);
			holder.endTime.setVisibility(View.GONE);
			holder.receivedPaymentsTime.setVisibility(View.GONE);
			//设置内容
			int progress = "".equals(project.getQprogress()) ? 0: (int)Double.parseDouble(project.getQprogress());
			// An empty qprogress counts as 0. Otherwise it is parsed as a double and truncated, so
			// 45.7 fills the bar to 45 while the text below still shows 45.7%.
			holder.projectProgress.setProgress(progress);
			String prog = "".equals(project.getQprogress()) ? "已筹0%": "已筹" + project.getQprogress() + "%";
			holder.chipProgressText.setText(prog);
			holder.itemView.setBackgroundResource(R.drawable.round_shape);
		} else if (project.getStatus() == 3) {
			//筹满状态
			//显示一组内容
			holder.yuyueLayout.setVisibility(View.GONE);
			holder.qianggouLayout.setVisibility(View.GONE);
			holder.choumanLayout.setVisibility(View.VISIBLE);
			holder.jieshuLayout.setVisibility(View.GONE);
			holder.xiaxianLayout.setVisibility(View.GONE);
			holder.endTime.setVisibility(View.VISIBLE); //显示筹满时间
			//隐藏另外一组内容
			holder.startTime.setVisibility(View.GONE);
			holder.projectProgress.setVisibility(View.GONE);
			holder.chipProgressText.setVisibility(View.GONE);
			holder.receivedPaymentsTime.setVisibility(View.GONE);
			//设置内容
			holder.endTime.setText("筹满时间：" + project.getInterestStartTime());
			// Status 3, status 4 and any other status use the round_shape_f background, while
			// statuses 1 and 2 use round_shape.
			holder.itemView.setBackgroundResource(R.drawable.round_shape_f);
		} else if (project.getStatus() == 4) {
			//结束状态
			//显示一组内容
			holder.yuyueLayout.setVisibility(View.GONE);
			holder.qianggouLayout.setVisibility(View.GONE);
			holder.choumanLayout.setVisibility(View.GONE);
			holder.jieshuLayout.setVisibility(View.VISIBLE);
			holder.xiaxianLayout.setVisibility(View.GONE);
			holder.receivedPaymentsTime.setVisibility(View.VISIBLE);//显示回款时间
			//隐藏另外一组内容
			holder.startTime.setVisibility(View.GONE);
			holder.endTime.setVisibility(View.GONE);
			holder.projectProgress.setVisibility(View.GONE);
			holder.chipProgressText.setVisibility(View.GONE);
			//设置内容
			holder.receivedPaymentsTime.setText("回款时间：" + project.getBackStartTime());
			holder.itemView.setBackgroundResource(R.drawable.round_shape_f);
			//将显示的预期年化收益率改为实际年化收益率
			holder.realRateLabel.setText("实际年化收益率");
			// For status 4 the rate field shows getRealInterest instead of getRateOfReturn, under
			// the changed label.
			holder.rateOfReturn.setText(project.getRealInterest());
		} else {
			//项目下线状态
			//显示一组内容
			holder.yuyueLayout.setVisibility(View.GONE);
			// Any status other than 1 to 4, including 0 or negative values, lands here and shows
			// only the xiaxian frame, with no time or progress text.
			holder.qianggouLayout.setVisibility(View.GONE);
			holder.choumanLayout.setVisibility(View.GONE);
			holder.jieshuLayout.setVisibility(View.GONE);
			holder.xiaxianLayout.setVisibility(View.VISIBLE);
			//隐藏另外一组内容
			holder.startTime.setVisibility(View.GONE);
			holder.endTime.setVisibility(View.GONE);
			holder.projectProgress.setVisibility(View.GONE);
			holder.chipProgressText.setVisibility(View.GONE);
			holder.receivedPaymentsTime.setVisibility(View.GONE);
			//设置内容
			holder.itemView.setBackgroundResource(R.drawable.round_shape_f);
		}
		// 抢购按钮
		holder.qianggouButton.setOnClickListener(new ProjectClickListener(position));
		// 预约按钮
		holder.yuyueButton.setOnClickListener(new ProjectClickListener(position));
		// 筹满按钮
		holder.choumanButton.setOnClickListener(new ProjectClickListener(position));
		// 结束按钮
		holder.jieshuButton.setOnClickListener(new ProjectClickListener(position));
		//下线按钮
		holder.xiaxianButton.setOnClickListener(new ProjectClickListener(position));
		
		// Each of the five buttons and the whole row gets a listener for this position, so a tap
		// anywhere opens the same detail screen. Each rebind replaces the previous listeners.
		convertView.setOnClickListener(new ProjectClickListener(position));

		return convertView;
	}

	/**
	 * Holds only the row position; the project's id and status are read from the list at click
	 * time, so they reflect the list contents then, not at bind time.
	 */
	class ProjectClickListener implements View.OnClickListener {

		private int position;

		public ProjectClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			int proId = projects.get(position).getId();
			int status = projects.get(position).getStatus();
			// The status, proId and vip_tag extras carry the selection to ProjectDetails.
			Intent intent = new Intent(context, ProjectDetails.class);
			intent.putExtra("status", status);
			intent.putExtra("proId", proId);
			intent.putExtra("vip_tag", vipTag);
			context.startActivity(intent);
		}
	}
}

/*
 * Lists renewal projects in item_renewal_project rows and opens ProjectDetails when a row is
 * tapped, passing the same status, proId and vip_tag extras as ProjectDetailAdapter. Each bind
 * reuses the holder cached in the row's tag.
 */
package com.galnevo.galnevo.a;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.ProjectDetails;
import com.galnevo.galnevo.bean.ProjectDetail;

import java.util.List;

public class RenewalProjectAdapter extends BaseAdapter{

	private Context context;
	private List<ProjectDetail> renewalProjects;
	/**
	 * Passed through unchanged as the vip_tag extra; not used for display.
	 */
	private int vipTag;
	
	private class RenewalViewHolder{
		TextView tipsTime;
		TextView renewalState;
		TextView projectName;
	}
	
	public RenewalProjectAdapter(Context context, List<ProjectDetail> renewalProjects, int vipTag){
		this.context = context;
		this.renewalProjects = renewalProjects;
		this.vipTag = vipTag;
	}
	
	@Override
	public int getCount() {
		return renewalProjects != null ? renewalProjects.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		// Negative positions return null without touching the list.
		return position >= 0 ? (renewalProjects != null ? renewalProjects.get(position) : null)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RenewalViewHolder holder;
		if(convertView == null){
			holder = new RenewalViewHolder();
			convertView = View.inflate(context, R.layout.item_renewal_project, null);
			holder.tipsTime = (TextView) convertView.findViewById(R.id.tips_time);
			holder.renewalState = (TextView) convertView.findViewById(R.id.renewal_state);
			holder.projectName = (TextView) convertView.findViewById(R.id.projectName);
			convertView.setTag(holder);
		} else {
			holder = (RenewalViewHolder) convertView.getTag();
		}
		
		ProjectDetail project = renewalProjects.get(position);
		// The projectName view gets the type, nature and number ID, the renewalState view gets the
		// project name, and tipsTime gets the end time.
		holder.projectName.setText(project.getTYPE() + project.getNature() + project.getProNumber());
		holder.renewalState.setText(project.getName());
		holder.tipsTime.setText(project.getEndtime());
		
		// Set on every bind, so a recycled row opens its new position rather than the one it
		// showed before.
		convertView.setOnClickListener(new RenewalClickListener(position));
		
		return convertView;
	}
	
	/**
	 * Stores only the position; the project is fetched from renewalProjects when the row is
	 * clicked.
	 */
	class RenewalClickListener implements View.OnClickListener{

		private int position;
		
		public RenewalClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			int proId = renewalProjects.get(position).getId();
			int status = renewalProjects.get(position).getStatus();
			Intent intent = new Intent(context, ProjectDetails.class);
			intent.putExtra("status", status);
			intent.putExtra("proId", proId);
			intent.putExtra("vip_tag", vipTag);
			context.startActivity(intent);
		}
		
	}

}

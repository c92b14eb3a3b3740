/*
 * Lists investment records as ranked rows, each showing its 1-based rank, a masked phone number
 * and the amount with two decimals (1500 shows as 1500.00元), inflated from item_pro_name_success
 * and cached in a view holder.
 */
package com.galnevo.galnevo.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.bean.ProNameSuccess;

import java.util.List;

public class ProNameSuccessAdapter extends BaseAdapter{

	private Context context;
	private List<ProNameSuccess> successList;
	
	private class SuccessViewHolder{
		TextView rankNum;
		TextView phoneNum;
		TextView investAmount;
	}

	public ProNameSuccessAdapter(Context context, List<ProNameSuccess> successList) {
		this.context = context;
		this.successList = successList;
	}

	@Override
	public int getCount() {
		return successList != null ? successList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 ? 
				(successList != null ? successList.get(position) : null)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuccessViewHolder holder;
		if(convertView == null){
			holder = new SuccessViewHolder();
			convertView = View.inflate(context, R.layout.item_pro_name_success, null);
			holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
			holder.phoneNum = (TextView) convertView.findViewById(R.id.phone_num);
			holder.investAmount = (TextView) convertView.findViewById(R.id.invest_amount);
			convertView.setTag(holder);
		} else {
			holder = (SuccessViewHolder) convertView.getTag();
		}
		// The rank is position + 1, computed before the string concatenation, so row 0 shows 1.
		ProNameSuccess success = successList.get(position);
		//设置排名
		holder.rankNum.setText(position + 1 + "");
		//设置电话号码
		String phoneNum = success.getPhoneNo();
		// Keeps the first three characters and everything from the eighth on, and replaces
		// characters 4 to 7 with four asterisks: 12345678901 becomes 123****8901. The number needs
		// at least 7 characters or substring throws.
		phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length());
		holder.phoneNum.setText(phoneNum);
		//设置投资金额
		holder.investAmount.setText(String.format("%.2f", success.getAmount()) + "元");
		
		return convertView;
	}

}

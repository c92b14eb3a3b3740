/*
 * Stores a LuckyMoneyBase record as a row of the "Wallet" table; it is Serializable through its
 * base class.
 */
package com.galnevo.galnevo.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Wallet")
public class Wallet extends LuckyMoneyBase {

	@Id
	@Column(column = "_id")
	@JSONField(deserialize = false, serialize = false, name = "_id")
	protected long _id;

}

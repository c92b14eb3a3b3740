/*
 * Stores a LuckyMoneyBase record as a row of the "LuckyMoney" table.
 */
package com.galnevo.galnevo.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "LuckyMoney")
public class LuckyMoney extends LuckyMoneyBase implements Serializable {
	/**
	 * Local row key for xUtils, kept out of JSON in both directions.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(deserialize = false, serialize = false, name = "_id")
	protected long _id;

}

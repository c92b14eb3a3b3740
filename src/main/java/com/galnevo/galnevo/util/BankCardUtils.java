/*
 * Two groups of static helpers. Validators match whole strings against precompiled patterns and
 * return false for null. Formatters mask personal data for display, return "" for null, and leave
 * text that is too short to mask unchanged. The masks share keepEnds, which keeps a head and a
 * tail and fills the middle with stars from stars().
 */
package com.galnevo.galnevo.util;

import java.util.regex.Pattern;

/**
 * Input checks (phone, password, ID card, invite code, nickname) and the masks used to show a
 * user's name, phone, ID card and bank card.
 */
public class BankCardUtils {

	/** 手机号: 11位, 1开头, 第二位3-9 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 密码: 8-16位字母或数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{8,16}$");
	/** 身份证: 15位数字, 或17位数字加一位数字或X */
	private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
	/** 邀请码: 6位字母或数字 */
	private static final Pattern INVITE_CODE = Pattern.compile("^[A-Za-z0-9]{6}$");
	/** 昵称: 中文、字母、数字、“-”、“_” */
	private static final Pattern NICK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]+$");

	public static boolean isPhoneNumber(String phone) {
		// The null check comes first because Pattern.matcher throws on null.
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isValidPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean isIdCard(String idCard) {
		return idCard != null && ID_CARD.matcher(idCard).matches();
	}

	/**
	 * An invite code is 6 letters or digits, or the inviter's mobile number.
	 */
	public static boolean isValidInviteCode(String code) {
		// A mobile such as "13812345678" fails the 6-character pattern but passes isPhoneNumber,
		// so it is accepted too.
		return code != null && (INVITE_CODE.matcher(code).matches() || isPhoneNumber(code));
	}

	public static boolean isValidNickName(String nickName) {
		// The + makes an empty name fail. Spaces and other punctuation fail as well, and no length
		// limit is applied here.
		return nickName != null && NICK_NAME.matcher(nickName).matches();
	}

	/**
	 * "6222021234567890123" gives "**** **** **** 0123"; a number of 4 characters or fewer is
	 * shown as is, null as "".
	 */
	public static String formatCardNumber(String cardNumber) {
		if (cardNumber == null) {
			return "";
		}
		// With 4 or fewer characters there would be nothing left to hide, so nothing is masked.
		if (cardNumber.length() <= 4) {
			return cardNumber;
		}
		// Always three groups of stars whatever the real length, so a 16-digit and a 19-digit card
		// look alike.
		return "**** **** **** " + cardNumber.substring(cardNumber.length() - 4);
	}

	/**
	 * Every character but the last is starred: "张三丰" gives "**丰"; null gives "".
	 */
	public static String formatName(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		// A one-character name gets no stars: "李" stays "李".
		return stars(name.length() - 1) + name.substring(name.length() - 1);
	}

	/**
	 * The first 3 and last 4 digits stay: "13812345678" gives "138****5678"; a shorter text is
	 * shown as is, null as "".
	 */
	public static String formatMobile(String mobile) {
		return keepEnds(mobile, 3, 4);
	}

	/**
	 * The first 3 and last 4 characters stay: "110101199003071234" gives "110***********1234".
	 */
	public static String formatIdCard(String idCard) {
		return keepEnds(idCard, 3, 4);
	}

	/**
	 * The name up to and including "银行": "中国工商银行股份有限公司" gives "中国工商银行"; a
	 * name without "银行" is shown as is, null as "".
	 */
	public static String formatBankName(String bankName) {
		if (bankName == null) {
			return "";
		}
		int end = bankName.indexOf("银行");
		// end + 2 takes in both characters of "银行". trim strips outer spaces in both branches.
		return end < 0 ? bankName.trim() : bankName.substring(0, end + 2).trim();
	}

	private static String keepEnds(String text, int head, int tail) {
		if (text == null) {
			return "";
		}
		// With head 3 and tail 4, a text of 7 or fewer characters has nothing to hide and is
		// returned whole; "12345678" gives "123*5678".
		if (text.length() <= head + tail) {
			return text;
		}
		return text.substring(0, head) + stars(text.length() - head - tail)
				+ text.substring(text.length() - tail);
	}

	/**
	 * A count of 0 or less gives "".
	 */
	private static String stars(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append('*');
		}
		return sb.toString();
	}
}

/*
 * A plain stand-in for the JPush SDK's TagAliasCallback (cn.jpush.android.api): the answer to
 * JPushInterface.setTags/setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** status 0 is success. */
	void gotResult(int status, String alias, Set<String> tags);
}

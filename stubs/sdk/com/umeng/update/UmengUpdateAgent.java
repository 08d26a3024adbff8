// Stands in for Umeng's update agent. No update service is rebuilt: a forced update has nothing to
// fetch, and the caller's screen stays as it left it.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void forceUpdate(Context context) {
	}
}

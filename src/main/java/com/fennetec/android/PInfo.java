/*
 * Holds one app's label, package name and version; prettyPrint logs the fields tab-separated, and
 * toString joins them with commas.
 */
package com.fennetec.android;

import com.fennetec.android.service.UAService;

class PInfo {
	String appname = "";
	String pname = "";
	String versionName = "";
	int versionCode = 0;

	void prettyPrint() {
		UAService.Log_d("UAService", appname + "\t" + pname + "\t" + versionName
				+ "\t" + versionCode);
	}
	
	@Override
	public String toString() {
		return appname + "," + pname + "," + versionName + "," + versionCode;
	}
}

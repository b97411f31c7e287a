/*
 * Callback for location updates: it copies three values from the reported location into the
 * activity's latitude, longitude and noLocationMessage fields, then passes the same three to the
 * Lua function android_enevt_LocationListenner.
 */
package com;

import com.baidu.location.a;

public final class BaiduLocationListener implements com.baidu.location.c {
    final MainActivity activity;

	public BaiduLocationListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void a(a location) {
		// A null location leaves the stored fields unchanged and calls no Lua.
		if (location != null){
			this.activity.latitude = location.b();
			this.activity.longitude = location.a();
			this.activity.noLocationMessage = location.b.g;
			MainActivity.callLuaFunction("android_enevt_LocationListenner",
				new Object[] {
					this.activity.latitude,
					this.activity.longitude,
					this.activity.noLocationMessage
				});
			if (this.activity.noLocationMessage == null)
				this.activity.noLocationMessage = "未获取到位置信息";
		}
		
	}
}

package com;

import com.draberia.baseproject.iNet.request.RequestRunner;

import java.io.File;

/**
 * Downloads made from Lua into appDir; each result reaches android_enevt_LoadFile with this
 * object's hashCode.
 */
public class DownloadFile {
	public void download(String url, String fileName) {
		RequestRunner.download(new FileDownloadListener(this, url, new File(MainActivity.appDir, fileName)));
	}
}

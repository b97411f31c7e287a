package com.draberia.baseproject.iNet.request;

import java.io.File;

/**
 * A file sent as the file part of a multipart request.
 */
public class FileParam {
	final File file;

	public FileParam(File file) {
		this.file = file;
	}
}

/*
 * File upload parameter of type 1 that wraps the file in a FileBody only when it exists.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public class FileBodyParameter extends CallParameter {

	public final String key;
	public final File file;
	public final FileBody parameter;

	public FileBodyParameter(String key, File file) {
		this(key, file, false);
	}

	public FileBodyParameter(String key, File file, boolean isSensitive) {
		super(isSensitive, 1);

		this.key = key;
		this.file = file;
		// A null or missing file leaves parameter null, so it must be checked before a request
		// body is built.
		if(this.file != null && this.file.exists()) {
			this.parameter = new FileBody(file);
		} else {
			this.parameter = null;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Masks the path when sensitive. Example: key "photo", sensitive, prints "-photo = ****".
		builder.append("-").append(key).append(" = ").append(isSensitive ? "****" : (file != null ? file.getAbsolutePath() : "null"));
		return builder.toString();
	}
}

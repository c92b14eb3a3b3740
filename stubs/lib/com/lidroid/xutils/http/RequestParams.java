// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Query and body parameters of a request. The body goes URL-encoded (UTF-8), or as
 * multipart/form-data when it holds a file or setLinkedFileParams was called.
 */
public class RequestParams {

	private String contentType;
	private boolean multipart;
	private final String boundary = "----xutils" + System.nanoTime();
	private final List<String[]> queryParams = new ArrayList<String[]>();
	/** name and value (String or File) pairs, in the order added. */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	/** Content type of a URL-encoded body; a multipart body keeps its own. */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** Sends every body parameter, the text ones too, in one multipart body with the files. */
	public void setLinkedFileParams() {
		multipart = true;
	}

	/**
	 * xUtils's RequestParams also has addHeader; this stub sends no custom headers.
	 */
	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		multipart = true;
		bodyParams.add(new Object[] { name, file });
	}

	/** The url with the query parameters appended. */
	String appendQuery(String url) {
		StringBuilder sb = new StringBuilder(url);
		for (String[] p : queryParams) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(encode(p[0])).append('=').append(encode(p[1]));
		}
		return sb.toString();
	}

	String getContentType() {
		if (multipart) {
			return "multipart/form-data; boundary=" + boundary;
		}
		return contentType != null ? contentType : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	byte[] getBody() throws IOException {
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (Object[] p : bodyParams) {
				sb.append(sb.length() > 0 ? "&" : "").append(encode((String) p[0])).append('=').append(encode((String) p[1]));
			}
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] p : bodyParams) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
			if (p[1] instanceof File) {
				File file = (File) p[1];
				head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				out.write(head.getBytes(StandardCharsets.UTF_8));
				out.write(Files.readAllBytes(file.toPath()));
			} else {
				head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (p[1] == null ? "" : p[1]);
				out.write(head.getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static String encode(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}

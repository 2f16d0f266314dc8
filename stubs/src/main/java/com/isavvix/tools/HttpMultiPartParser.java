/*
 * Stand-in for the iSavvix multipart parser as adapted by the maker (com.isavvix.tools, not available):
 * parses a multipart/form-data body with Apache commons-fileupload; files are saved in the given directory.
 */
package com.isavvix.tools;

import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ParameterParser;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;

/**
 * Parser of multipart/form-data request bodies.
 */
public class HttpMultiPartParser {
	private final SCESession session;

	public HttpMultiPartParser(SCESession session) {
		this.session = session;
	}

	/**
	 * Parse a multipart/form-data body. Form fields are read as text (charset of the part, UTF-8 if none); file
	 * fields are saved under a new unique name in saveInDir, keeping the client's extension.
	 * 
	 * @param in the request body
	 * @param boundary the boundary of the parts (from the request's content type)
	 * @param saveInDir the directory for uploaded files
	 * @return field name to String (form field or empty file field) or {@link FileInfo} (uploaded file); a field
	 *         given more than once keeps its last value
	 */
	public Hashtable<String, Object> parseData(final InputStream in, String boundary, String saveInDir)
			throws IOException {
		final String contentType = "multipart/form-data; boundary=\"" + boundary + "\"";
		RequestContext context = new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return contentType;
			}

			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return in;
			}
		};
		Hashtable<String, Object> fields = new Hashtable<String, Object>();
		try {
			FileItemIterator items = new FileUpload().getItemIterator(context);
			while (items.hasNext()) {
				FileItemStream item = items.next();
				InputStream data = item.openStream();
				try {
					if (item.isFormField()) {
						fields.put(item.getFieldName(), Streams.asString(data, charsetOf(item.getContentType())));
					} else if (item.getName() == null || item.getName().length() == 0) {
						fields.put(item.getFieldName(), ""); // file input left empty
					} else {
						File file = save(data, item.getName(), new File(saveInDir));
						String encoding = item.getHeaders().getHeader("Content-Transfer-Encoding");
						encoding = encoding == null ? "binary" : encoding.trim().toLowerCase();
						fields.put(item.getFieldName(), new FileInfo(file, encoding));
						LoggerUtil.writeTrace(session, 1, "HttpMultiPartParser: saved upload [" + item.getFieldName()
								+ "] to " + file.getAbsolutePath());
					}
				} finally {
					data.close();
				}
			}
		} catch (FileUploadException e) {
			throw new IOException(e);
		}
		return fields;
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			String charset = new ParameterParser().parse(contentType, ';').get("charset");
			if (charset != null) {
				return charset;
			}
		}
		return "UTF-8";
	}

	/**
	 * Save the data in a new file of the directory, named uniquely; the client's extension is kept when it is
	 * plain (letters and digits), the client's name is otherwise not used.
	 */
	private static File save(InputStream data, String clientName, File dir) throws IOException {
		String name = clientName.substring(Math.max(clientName.lastIndexOf('/'), clientName.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		String suffix = ext.matches("[A-Za-z0-9]{1,10}") ? "." + ext : ".tmp";
		File file = File.createTempFile("upload", suffix, dir);
		try (OutputStream out = new FileOutputStream(file)) {
			Streams.copy(data, out, false);
		} catch (IOException e) {
			file.delete();
			throw e;
		}
		return file;
	}
}

/*
 * Stand-in for the iSavvix multipart parser tools as adapted by the maker (com.isavvix.tools, not available):
 * an uploaded file saved in the session's temp directory.
 */
package com.isavvix.tools;

import java.io.File;

/**
 * An uploaded file: where it was saved and its content transfer encoding.
 */
public class FileInfo {
	private final File localFile;
	private final String transferEncoding;

	public FileInfo(File localFile, String transferEncoding) {
		this.localFile = localFile;
		this.transferEncoding = transferEncoding;
	}

	/**
	 * @return the saved file
	 */
	public File getLocalFile() {
		return localFile;
	}

	/**
	 * @return the part's Content-Transfer-Encoding in lower case, "binary" if the part names none
	 */
	public String getTransferEncoding() {
		return transferEncoding;
	}
}

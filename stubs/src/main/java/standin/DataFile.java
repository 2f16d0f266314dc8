/*
 * Part of the stand-in server (see StandInServer): reads its plain data files.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A data file of TAB separated columns; empty lines and lines starting with # are skipped.
 * It is read on every request, so edits take effect at once.
 */
public class DataFile {
	private final File file;

	public DataFile(File dataDir, String name) {
		this.file = new File(dataDir, name);
	}

	/**
	 * @return all rows, split into their columns
	 */
	public List<String[]> rows() throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		}
		return rows;
	}

	/**
	 * @return the rows whose first column is key, without that column
	 */
	public List<String[]> rows(String key) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] cols : rows()) {
			if (cols[0].equals(key))
				rows.add(Arrays.copyOfRange(cols, 1, cols.length));
		}
		return rows;
	}
}

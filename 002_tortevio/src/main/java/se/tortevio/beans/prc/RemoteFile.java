package se.tortevio.beans.prc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

/**
 * A file or folder of the server home as the file selection sends it to the page: its name, full
 * path, kind and, for the folder shown, its entries sorted by name.
 */
@Getter
public class RemoteFile {
	private final String name;
	private final String path;
	private final String type;
	private final boolean canMoveUp;
	private final List<RemoteFile> children = new ArrayList<>();

	public RemoteFile(File file, boolean canMoveUp) {
		// listFiles gives null for a plain file or an unreadable folder, which leaves children
		// empty.
		this(file, canMoveUp, file.listFiles());
	}

	private RemoteFile(File file, boolean canMoveUp, File[] entries) {
		this.name = file.getName();
		this.path = file.getPath();
		this.type = file.isFile() ? "FILE" : "DIRECTORY";
		this.canMoveUp = canMoveUp;
		if (entries != null) {
			// File order compares paths, and within one folder that is order by name.
			Arrays.sort(entries);
			for (File entry : entries) {
				// Null entries keep each child childless, so only one level is listed; a child can
				// always move up.
				children.add(new RemoteFile(entry, true, null));
			}
		}
	}
}

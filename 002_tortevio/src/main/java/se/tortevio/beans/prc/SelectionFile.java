/*
 * A File with display getters: children wrapped as SelectionFile, last-modified time as text, size
 * in whole megabytes, and type.
 */
package se.tortevio.beans.prc;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectionFile extends File {

	private static final long serialVersionUID = -2338983798018694673L;

	public SelectionFile(File parent, String child) {
		super(parent, child);
	}	
	
	public SelectionFile(String absolutePath){
		super(absolutePath);
	}
	
	public List<SelectionFile> getChildren(){
		List<SelectionFile> children = new ArrayList<>();
		// listFiles returns null when this is not a readable directory, which has no children.
		File[] files = this.listFiles();
		for (File f : files == null ? new File[0] : files) {
			children.add(new SelectionFile(f.getAbsolutePath()));
		}		
		return children;
	}
	
	public String getLastModified(){
		// A missing file has lastModified 0, which formats as the epoch in the local time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( new Date(this.lastModified()));
	}
	
	public long getSize(){
		// Integer division truncates. For example, 1,572,864 bytes gives 1, and anything under
		// 1,048,576 bytes gives 0.
		return this.length() /1024 /1024;
	}
	
	public String getType(){
		// Anything that is not a regular file, including a missing path, is reported as DIRECTORY.
		return this.isFile() ? "FILE" : "DIRECTORY";
	}
	
	public String getSeparator(){
		return File.separator;
	}	
}

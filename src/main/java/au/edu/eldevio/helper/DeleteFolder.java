package au.edu.eldevio.helper;

import java.io.File;
import java.io.IOException;

/**
 * Deletes the contents of a folder and the folder.
 */
public class DeleteFolder {
	/**
	 * The path to a folder or file to delete.
	 */
	private File path;
	
	/**
	 * Passes the path of a folder to delete as a String.
	 * @param path
	 */
	public DeleteFolder(String path) {
		this.path = new File(path);
	}
	
	/**
	 * Passes the path of a folder to delete.
	 * @param path
	 */
	public DeleteFolder(File path) {
		this.path = path;
	}
	
	/**
	 * Recursively deletes the folder path.
	 * @throws IOException
	 */
	public void execute() throws IOException {
		// A missing path does nothing.
		if (path.exists()) {
			remove(path);
		}
	}
	
	/**
	 * Recursively deletes the passed folder or file.
	 * @param f - path to delete
	 * @throws IOException
	 */
	private void remove(File f) throws IOException {
		// Children go first because File.delete fails on a non-empty directory.
		if (f.isDirectory()) {
			File[] fs = f.listFiles();
			if (fs == null) {
				throw new IOException("Problem listing: " + f.getPath());
			}
			for (int i = 0; i < fs.length; i++) {
				remove(fs[i]);
			}
		}
		// The first failure stops the walk, and whatever was already deleted stays gone.
		boolean removed = f.delete();
		if (!removed) {
			throw new IOException("Problem deleting: " + f.getPath());
		}
	}
}

/*
* Stand-in for Motorola's com.motorola.io.FileSystemRegistry, which no registry serves:
* the drives are the folders in the one named by the system property calvatec.drives
* */
package com.motorola.io;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileSystemRegistry {
	/* folder that holds the drives */
	public static File drives() {
		return new File(System.getProperty("calvatec.drives", "drives"));
	}

	/* each folder in it is a drive "/<name>/" */
	public static String[] listRoots() {
		File[] dirs = drives().listFiles(new FileFilter() {
			public boolean accept(File f) { return f.isDirectory(); }
		});
		if (dirs == null) dirs = new File[0];
		String[] roots = new String[dirs.length];
		for (int i = 0; i < dirs.length; i++)
			roots[i] = "/" + dirs[i].getName() + "/";
		Arrays.sort(roots);
		return roots;
	}
}

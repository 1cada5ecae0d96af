/*
* Stand-in for the phone's file protocol: MicroEmulator's Connector.open("file://"+path)
* looks this class up; the connection is Motorola's FileConnection over the real file
* at path below the drives folder (FileSystemRegistry)
* */
package com.sun.cdc.io.j2me.file;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;
import com.sun.cdc.io.ConnectionBaseInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

public class Protocol implements ConnectionBaseInterface, FileConnection {
	String path;
	File file;

	/* name comes as "//" + path */
	public Connection openPrim(String name, int mode, boolean timeouts) {
		Protocol c = new Protocol();
		c.path = name.substring(2);
		c.file = new File(FileSystemRegistry.drives(), c.path);
		return c;
	}

	public String[] list() throws IOException {
		String[] names = file.list();
		if (names == null) throw new IOException("No such folder: " + path);
		String dir = path.endsWith("/") ? path : path + "/";
		for (int i = 0; i < names.length; i++)
			names[i] = dir + names[i] + (new File(file, names[i]).isDirectory() ? "/" : "");
		return names;
	}

	public long lastModified() {
		return file.lastModified();
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public void close() {
	}
}

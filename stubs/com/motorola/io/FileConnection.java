/*
* Stand-in for Motorola's com.motorola.io.FileConnection, which no registry serves:
* the members CalvaTec calls, over a real file (see com.sun.cdc.io.j2me.file.Protocol)
* */
package com.motorola.io;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {
	/* folder's entries as full paths from the root, folders ending in '/' */
	String[] list() throws IOException;

	/* time the file was last changed */
	long lastModified();

	/* contents of the file */
	InputStream openInputStream() throws IOException;
}

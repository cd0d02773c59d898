/*
 * Collects Finder info bytes in memory and, on close, writes them to the file through the native
 * FSpSetFInfo call in the JDirect 1 style.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.MacOS.FSSpec;
import com.apple.MacOS.MacOSError;
import com.apple.NativeObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MacInfoFileOutStrmJDi extends OutputStream implements NativeObject {
	private FSSpec fileSpec;
	private ByteArrayOutputStream finderInfoOS = null;
	private boolean dirty;

	/**
	 * Names the native library, and the same array serves as the lock around the native call.
	 */
	private static final String[] kNativeLibraryNames = {
		"InterfaceLib", };

	public MacInfoFileOutStrmJDi(String fileName) throws IOException {
		dirty = false;
		fileSpec = new FSSpec(fileName);
		finderInfoOS = new ByteArrayOutputStream(16);
	}

	public MacInfoFileOutStrmJDi(File file) throws IOException {
		this(file.getPath());
	}

	/**
	 * Matches a MacUtilFile argument exactly, as MacJDirectChooser looks constructors up by
	 * runtime class.
	 */
	public MacInfoFileOutStrmJDi(MacUtilFile file) throws IOException {
		this((File) file);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		dirty = true;
		finderInfoOS.write(b, off, len);
	}

	public void write(byte[] b) throws IOException {
		dirty = true;
		finderInfoOS.write(b);
	}

	public void write(int b) throws IOException {
		dirty = true;
		finderInfoOS.write(b);
	}

	public void close() throws IOException {
		// With no write since construction, no native call is made.
		if (!dirty)
			return;

		byte[] finfoBuffer = finderInfoOS.toByteArray();

		synchronized (kNativeLibraryNames) {
			MacOSError.CheckResult(FSpSetFInfo(fileSpec.getBytes(), finfoBuffer));
		}

		finderInfoOS.close();
		finderInfoOS = null;
	}

	private static native short FSpSetFInfo(byte[] inFileSpec, byte[] finderInfo);
}

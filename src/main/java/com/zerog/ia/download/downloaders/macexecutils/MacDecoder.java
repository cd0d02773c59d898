package com.zerog.ia.download.downloaders.macexecutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MacDecoder {

	private static final int kBufferSize = 2048;                 

	/**    
	 * This version of decode assumes that the file to be decoded will be
	 * written to the same folder that it started in.
	 */
	public static String decode(File sharedFile) throws IOException {

		String finalPath;

		// getParent is null for a bare file name, in which case the empty prefix decodes into the
		// current folder.
		if (sharedFile.getParent() != null) {
			finalPath = sharedFile.getParent() + File.separator;
		} else {
			finalPath = "";
		}

		return decode(sharedFile, finalPath);
	}

	/**
	 * Use this version to specify an alternate destFolder.  Be sure to put the
	 * separating characters (/ or :) on the end of your directory if it is more
	 * than one tier deep.  You will not have to do this if you are only specifying
	 * the current folder.
	 */
	public static String decode(File fileToDecode, String destFolder) throws IOException {
		InputStream inStream = new FileInputStream(fileToDecode);
		try {
			return decode(inStream, destFolder);
		} finally {
			inStream.close();
		}
	}

	/**
	 * Use this method if you wish to decode
	 * by writing directly from an InputStream to an OutputStream.
	 */
	public static String decode(InputStream inStream, String destFolder) throws IOException {

		byte[] buff = new byte[kBufferSize];
		// Finder info is 16 bytes; it is read before the forks and written last, after both forks.
		byte[] finfoBuffer = new byte[16];

		MacMB2InputStream actualIS = new MacMB2InputStream(inStream);

		// Read the finder info first, then copy the data fork
		actualIS.getFinderInfo(finfoBuffer);

		String filename = actualIS.getFilename();
		// The name comes from the MacBinary header; rejecting separators, "." and ".." keeps the
		// output inside destFolder.
		if (!isPlainFileName(filename)) {
			throw new IOException("Invalid file name in MacBinary header: " + filename);
		}
		// destFolder is joined by plain concatenation, so it must already end with a separator
		// unless it is empty.
		MacUtilFile decodedFile = new MacUtilFile(destFolder + filename);

		MacHFSOutStrm actualOS = new MacHFSOutStrm(decodedFile);

		try {
			int len = 0;
			while ((len = actualIS.read(buff, 0, buff.length)) != -1) {
				actualOS.write(MacHFSOutStrm.PART_DATA, buff, 0, len);
			}

			// Copy the resource fork
			int finderLen;
			// The resource fork is read only after the data fork reaches end of stream.
			while ((finderLen = actualIS.readRF(buff, 0, buff.length)) != -1) {
				actualOS.write(MacHFSOutStrm.PART_RESOURCE, buff, 0, finderLen);
			}

			actualOS.write(MacHFSOutStrm.PART_FINDER, finfoBuffer, 0, finfoBuffer.length);
		} finally {
			actualOS.close();
		}

		return (filename);
	}

	/**
	 * Returns true if the name denotes a single entry within a folder,
	 * without any directory components.
	 */
	private static boolean isPlainFileName(String name) {
		if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")) {
			return false;
		}
		return new File(name).getName().equals(name);
	}
}

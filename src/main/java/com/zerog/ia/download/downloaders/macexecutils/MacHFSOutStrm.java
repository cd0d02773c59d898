/*
 * Splits one decoded Mac file into its three parts: data fork bytes go straight to an ordinary
 * file stream, while resource fork and Finder info bytes go to streams that are created on first
 * use through MacJDirectChooser. Callers pick the part per write with a PART_ constant and must
 * call close(), which closes the data stream and only those part streams that were opened.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MacHFSOutStrm {

	public static final int PART_DATA = 0;
	public static final int PART_RESOURCE = 1;
	public static final int PART_FINDER = 2;

	private String path;

	private File file;

	private OutputStream rfos = null;

	private OutputStream fios = null;

	/**
	 * Starts true so close() skips a part stream that was never created; writeRF sets it false
	 * once rfos exists.
	 */
	private boolean rfClosed = true;

	private boolean fiClosed = true;

	protected FileOutputStream composedFOS;		// data fork stream

	public MacHFSOutStrm(File file) throws IOException {
		// The data fork file is created or truncated here, before any part is written.
		composedFOS = new FileOutputStream(file.getPath());
		this.path = file.getPath();
		this.file = file;
	}

	public MacHFSOutStrm(String path) throws IOException {
		this(new File(path));
	}

	public int getPartCount() {
		return 3;
	}

	public void close() throws IOException {
		composedFOS.close();
		if (!rfClosed) {
			if (rfos != null)
				rfos.close();
			rfClosed = true;
		}
		if (!fiClosed) {
			if (fios != null)
				fios.close();
			fiClosed = true;
		}
	}

	/**
	 * For example part 1 goes to writeRF, while part 3 or any other unknown value throws an
	 * IOException naming the path.
	 */
	public void write(int part, byte[] b, int off, int len) throws IOException {
		switch (part) {
			case PART_DATA :
				writeDF(b, off, len);
				break;
			case PART_RESOURCE :
				writeRF(b, off, len);
				break;
			case PART_FINDER :
				writeFI(b, off, len);
				break;
			default :
				throw new IOException(
					"OutputStream for " + path + " does not have a part: " + part);
		}
	}

	private void writeFI(byte[] b, int off, int len) throws IOException {
		if (fios == null) {
			// The class name gets a JDi or JDi2 suffix from MacJDirectChooser, whose constructor
			// lookup uses the runtime class of the passed file.
			fios = (OutputStream)
				MacJDirectChooser.makeInstance(
					"com.zerog.ia.download.downloaders.macexecutils.MacInfoFileOutStrm",
					new Object[] { file });
			fiClosed = false;
		}
		fios.write(b, off, len);
	}

	private void writeRF(byte[] b, int off, int len) throws IOException {
		if (rfos == null) {
			rfos = (OutputStream)
				MacJDirectChooser.makeInstance(
					"com.zerog.ia.download.downloaders.macexecutils.MacRSRCFileOutStrm",
					new Object[] { file });
			rfClosed = false;
		}
		rfos.write(b, off, len);
	}

	private void writeDF(byte[] b, int off, int len) throws IOException {
		composedFOS.write(b, off, len);
	}

}

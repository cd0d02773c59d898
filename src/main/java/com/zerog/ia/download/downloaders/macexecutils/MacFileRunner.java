package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.zerog.ia.download.downloaders.FileDownloader;
import com.zerog.ia.download.utility.Util;

import java.io.File;
import java.io.IOException;

public class MacFileRunner {
	FileDownloader download;
	File fileToRun;

	public MacFileRunner(File file, FileDownloader download) {
		fileToRun = file;
		this.download = download;

	}

	/**
	 * MAC SPECIFIC
	 * If the file to be executed is a bin, then decode the file, put it in the same directory, and
	 * place the installer file type on it (APPL IAse).
	 */
	public void runMacFile() throws Exception {

		int pos = fileToRun.getName().lastIndexOf(".bin");
		// For "Setup.bin" origApp is "Setup"; with no ".bin" it is empty and binCopyFile names the
		// download folder itself.
		String origApp = (pos != -1) ? fileToRun.getName().substring(0, pos) : "";

		try {
			String downloadLocation =
				Util.prepFileName(fileToRun.getParent());
			// Make sure it has the file separator character on the end of it
			if (!downloadLocation.endsWith(File.separator)) {
				downloadLocation = downloadLocation + File.separator;
			}
			// Replaced by the name MacDecoder takes from the MacBinary header once it has decoded
			// the file, so the later typing and exec find the decoded file.
			File binCopyFile = new File(downloadLocation, origApp);

			// Debug Messages
			try {
				download.notifyOutputDiagnosticMessage(
					"MacTryInstaller: MacBinaried File to Exec: "+fileToRun.getCanonicalPath());
				download.notifyOutputDiagnosticMessage(
					"MacTryInstaller: Copy of MacBinary File: "+binCopyFile.getCanonicalPath());
			} catch (Exception e) {}

			download.notifyOutputDiagnosticMessage("Decoding MacBinary file...");
			String unencodedLoc = MacDecoder.decode(fileToRun, downloadLocation);
			download.notifyOutputDiagnosticMessage("Decoded to "+unencodedLoc);
			binCopyFile = new File(downloadLocation, unencodedLoc);

			// Debug Messages
			download.notifyOutputDiagnosticMessage("Debugging Info:");
			// The file is typed here and again below, and setFileTypeAndCreator returns early if
			// it is missing.
			if (new File(binCopyFile.getAbsolutePath()).exists()) {
				download.notifyOutputDiagnosticMessage("   File (binCopyFile): "+binCopyFile.getAbsolutePath()+" exists.");
				setFileTypeAndCreator(binCopyFile, "APPL", "IAse");
			} else {
				download.notifyOutputDiagnosticMessage("   File (binCopyFile): "+binCopyFile.getAbsolutePath()+" does not exist.");
			}
			if (new File(fileToRun.getAbsolutePath()).exists()) {
				download.notifyOutputDiagnosticMessage("   File (exe): "+fileToRun.getAbsolutePath()+" exists.");
			} else {
				download.notifyOutputDiagnosticMessage("   File (exe):"+fileToRun.getAbsolutePath()+" does not exist.");
			}

			// Type the decoded file and execute it
			try {
				setFileTypeAndCreator(binCopyFile, "APPL", "IAse");

				// The quotes keep a path with spaces as one token for getArgArray.
				if (!MacComLineExec.execCommandLine("\"" + binCopyFile.getCanonicalPath() + "\"", false))
					throw new IOException("Unable to start " + binCopyFile);
			} catch (Exception e) {
				// Second chance....
				download.notifyOutputDiagnosticMessage("First attempt to exec failed.  Trying again...");
				e.printStackTrace();

				// The retry runs if typing or the first exec fails; a failed retry is passed on to
				// the caller.
				if (!MacComLineExec.execCommandLine("\"" + binCopyFile.getAbsolutePath() + "\"", false))
					throw new IOException("Unable to start " + binCopyFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void setFileTypeAndCreator(File file, String strType, String strCreator) {

		if (file == null) {
			System.err.println("setFileTypeAndCreator: No File Specified...");
			return;
		}

		System.err.println("setFileTypeAndCreator: File = "+file.getAbsolutePath());

		if (!file.exists()) {
			System.err.println("setFileTypeAndCreator: Specified File does not exist...");
			return;
		}

		MRJOSType mrjosTypeCurrent  = null;
		MRJOSType mrjosCreatorCurrent = null;

		// Report if the file is already typed how we want it
		try {
			mrjosTypeCurrent = MRJFileUtils.getFileType(file);
			mrjosCreatorCurrent = MRJFileUtils.getFileCreator(file);

			// This check only reports; the codes are set below either way.
			if (mrjosTypeCurrent != null
				&& mrjosTypeCurrent.toString().equals(strType)
				&& mrjosCreatorCurrent != null
				&& mrjosCreatorCurrent.toString().equals(strCreator)) {
				System.err.println("setFileTypeAndCreator: File already has correct type and creator...");
			}
		} catch (Exception e) {
			System.err.println("setFileTypeAndCreator: Error getting current file type...");
		}

		// Set the type and creator codes, sleeping and collecting
		// garbage between failed attempts.
		try {
			int ii = 0;
			// Up to five attempts, 250 ms apart, so a file that never takes the codes costs about
			// 1.25 seconds.
			while (ii < 5) {			// Try five times
				// Now change the type and creators
				try {
					System.err.println("Attempting to set Mac OS file type and creator: "+file.getAbsolutePath()+".");
					MRJFileUtils.setFileType(file, new MRJOSType(strType));
					MRJFileUtils.setFileCreator(file, new MRJOSType(strCreator));

					mrjosTypeCurrent = MRJFileUtils.getFileType(file);
					mrjosCreatorCurrent = MRJFileUtils.getFileCreator(file);

					// Success--- done if current type and creator are okay
					if (mrjosTypeCurrent != null
						&& mrjosTypeCurrent.toString().equals(strType)
						&& mrjosCreatorCurrent != null
						&& mrjosCreatorCurrent.toString().equals(strCreator)) {
						System.err.println("setFileTypeAndCreator: File has been correctly typed...");
						return;
					}

					// If not successful above, print a message and continue.
					System.err.println("Failure setting file type and creator:");
					// The type and creator are read back before these lines, and an exception here
					// is caught below and counted as a failed attempt.
					System.err.println("    Desired type:    "+strType+", Current type:    "+mrjosTypeCurrent.toString());
					System.err.println("    Desired creator: "+strCreator+", Current creator: "+mrjosCreatorCurrent.toString());
				} catch (Exception e) {
					System.err.println("setFileTypeAndCreator: Error setting Mac OS file type and creator.");
				}

				// Increment the number of failures, sleep, and attempt
				// again with a gc'ing...
				ii++;
				Thread.sleep (250);
				System.gc();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


}

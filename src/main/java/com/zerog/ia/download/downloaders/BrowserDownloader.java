/*
 * Shows the downloaded file's URL through the browser's applet context, then reports completion.
 */
package com.zerog.ia.download.downloaders;

import com.zerog.ia.download.shared.DownloadContext;

import java.applet.Applet;
import java.net.URL;

public class BrowserDownloader extends FileDownloader
{
	public BrowserDownloader(DownloadContext downloadContext)
	{
		super(downloadContext);
	}
	
	public void downloadFileNow(URL fileURL) throws Exception
	{
		super.downloadFileNow(fileURL);
		((Applet) context).getAppletContext().showDocument(fileURL);
		notifyDownloadCompleted();		
	}
}

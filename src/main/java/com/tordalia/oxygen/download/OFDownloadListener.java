/*
 * Callback for OFDownloadTask. It runs on the main thread and gets the absolute path of a finished
 * file.
 */
package com.tordalia.oxygen.download;

public interface OFDownloadListener {
	void onDownSucess(String filepath);
}

/*
 * Makes DownloadManager.Request's public-folder destination land in a folder under the external
 * storage directory, so downloads in tests go to the same place as on a device running this app.
 * It keeps the real Request object so the builder chain still works.
 */
package com.app.crhesa;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager.Request applies Android 10's rule (public folders only) to every
 * app, and puts a folder named from the root ("/CRHESA/Files") at the root of the disk. A device
 * applies that rule to apps that target Android 10 or later; this app targets 22, so the device
 * creates the folder it names under the external storage, as this shadow does
 * (robolectric.properties).
 */
@Implements(DownloadManager.Request.class)
public class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
	/**
	 * The Request this shadow stands behind; it is returned so callers can keep chaining builder
	 * calls.
	 */
	@RealObject
	DownloadManager.Request request;

	@Override
	@Implementation
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		// dirType is treated as a path under the external storage directory. mkdirs makes sure the
		// folder exists before the destination is set inside it.
		File folder = new File(Environment.getExternalStorageDirectory(), dirType);
		folder.mkdirs();
		setDestinationFromBase(folder, subPath);
		return request;
	}
}

/*
 * Wraps Robolectric's shadow. enqueue marks each new request as pending. query copies the rows
 * that pass the filter into a fresh five-column cursor, with status and local URI fixed up, and
 * closes the original cursor.
 */
package com.app.crhesa;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's DownloadManager ignores a query's status filter; a device's answers only the
 * downloads in those states, so a finished download leaves the app's "still downloading" count.
 * This shadow filters as the device does, queues a new download as pending, and, as a device
 * does for a download that failed before it wrote its file, gives a failed one no local URI
 * (robolectric.properties).
 */
@Implements(DownloadManager.class)
public class StatusFilterDownloadManager extends ShadowDownloadManager {
	private static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
			DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TITLE };

	@Override
	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		long id = super.enqueue(request);
		((ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_PENDING);
		return id;
	}

	@Override
	@Implementation
	protected Cursor query(DownloadManager.Query query) {
		Cursor all = super.query(query);
		// The filter the app set with setFilterByStatus; it is null when none was set, and then
		// every row passes.
		Integer states = ReflectionHelpers.getField(query, "mStatusFlags");
		MatrixCursor matching = new MatrixCursor(COLUMNS);
		while (all.moveToNext()) {
			int status = all.getInt(all.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Status values are bit flags, so a filter of PENDING|RUNNING (1|2 = 3) drops a
			// successful download (8 & 3 = 0).
			if (states == null || (status & states) != 0) {
				Object[] row = new Object[COLUMNS.length];
				for (int i = 0; i < COLUMNS.length; i++) {
					// ID and status are read as longs; the two URIs and the title are read as
					// strings.
					row[i] = i < 2 ? (Object) all.getLong(all.getColumnIndex(COLUMNS[i]))
							: all.getString(all.getColumnIndex(COLUMNS[i]));
				}
				row[1] = status;
				if (status == DownloadManager.STATUS_FAILED) {
					row[2] = null;
				}
				matching.addRow(row);
			}
		}
		all.close();
		return matching;
	}
}

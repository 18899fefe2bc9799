/*
 * Ships the zip-code database as a zipped asset and copies it over the database file when needed.
 * When the framework creates or upgrades the file, onCreate or onUpgrade sets copyPending. The
 * next call to either synchronized getter then closes its handle, unpacks the asset over the file
 * and reopens it. A failed copy keeps the flag, so the copy is tried again on the next access.
 */
package app.history;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

public class ZipcodeDatabaseHelper extends SQLiteOpenHelper {
	private final Context appContext;
	private final File dbFile;
	private boolean copyPending = false;

	public ZipcodeDatabaseHelper(Context context) {
		super(context, "zipcode.sqlite", null, 1);
		appContext = context;
		dbFile = context.getDatabasePath("zipcode.sqlite");
	}

	/**
	 * Copies 4096 bytes at a time until read returns -1 and returns the total, for example 4096 +
	 * 4096 + 1808 for 10000 bytes.
	 */
	private static int copyStream(final InputStream in, final OutputStream out)
			throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead;
		int bytesWritten = 0;
		while (true) {
			bytesRead = in.read(buffer);
			if (-1 == bytesRead) {
				break;
			}
			out.write(buffer, 0, bytesRead);
			bytesWritten += bytesRead;
		}
		return bytesWritten;
	}

	private SQLiteDatabase copyDatabaseFromAssets(SQLiteDatabase db)
			throws IOException {
		// The handle is closed before the file underneath it is overwritten.
		db.close();
		AssetManager am = appContext.getAssets();
		try (InputStream in = am.open("zipcode.sqlite.zip",
				AssetManager.ACCESS_STREAMING);
				ZipInputStream zipIn = new ZipInputStream(in);
				OutputStream out = new FileOutputStream(dbFile)) {
			// Only the first entry in the archive is written to the database file.
			zipIn.getNextEntry();
			copyStream(zipIn, out);
			zipIn.closeEntry();
		}
		copyPending = false;
		return super.getWritableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = super.getReadableDatabase();
		if (copyPending) {
			try {
				db = copyDatabaseFromAssets(db);
				// The handle from the copy is writable, so it is closed and the file reopened
				// through the framework's readable path.
				db.close();
				db = super.getReadableDatabase();
			}
			catch (IOException e) {
				Log.e(getClass().getName(), "getReadableDatabase", e);
				// The copy closed the handle; the file is opened again and the copy stays pending.
				db = super.getReadableDatabase();
			}
		}
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		if (copyPending) {
			try {
				db = copyDatabaseFromAssets(db);
			}
			catch (IOException e) {
				Log.e(getClass().getName(), "getWritableDatabase", e);
				// The copy closed the handle; the file is opened again and the copy stays pending.
				db = super.getWritableDatabase();
			}
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nothing is built in the new empty file; the flag defers the asset copy until the
		// framework finishes opening it.
		super.onOpen(db);
		copyPending = true;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// the bundled database is copied over on next access
		copyPending = true;
	}
}

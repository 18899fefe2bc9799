/*
 * Serves a read-only content provider with one URI, the ModuleAuthorities authority plus path
 * "moduleinfo", so other apps can read this module's information. A query on it returns a one-row
 * cursor with a fixed version code of 16 and the agreed date from AgreementSettings. Insert,
 * delete and update always throw UnsupportedOperationException.
 */
package jp.co.ixvano.areainfomodule.moduleinfo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import r7.AgreementSettings;
import r7.ModuleAuthorities;

/**
 * 他アプリからモジュール情報を取得するためのContentProviderです。
 * 要求されたデータに応じて、モジュール情報となるCursorを返却します。
 *
 */
public class ModuleInfoProvider extends ContentProvider {

    /**
     * Starts at NO_MATCH, so any URI other than the one registered below matches as -1 and reaches
     * the default branches.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(ModuleAuthorities.authority, "moduleinfo", 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
        case 1:
            break;
        default:
            // Unknown URIs fail here, whereas getType returns null for the same input.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return buildInfoCursor();
    }

    private MatrixCursor buildInfoCursor() {
        final String[] columns = {"module_version_code", "agreed_date"};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Both values are stored as strings, so a client reads the number back by parsing; an
        // agreed date of 0 arrives as "0".
        cursor.addRow(new String[]{String.valueOf(16), String.valueOf(AgreementSettings.getAgreedDate(getContext()))});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 1:
            return "vnd.android.cursor.dir/vnd.jp.co.ixvano.areainfomodule.moduleinfo.contenttype";
        default:
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No write path exists; the row is rebuilt from AgreementSettings on each query.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

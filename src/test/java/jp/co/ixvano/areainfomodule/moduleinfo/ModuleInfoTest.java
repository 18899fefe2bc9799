package jp.co.ixvano.areainfomodule.moduleinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleInfoTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void providerGivesVersionAndAgreedDate() {
        Uri uri = Uri.parse("content://com.lanvivel.speedtest.areainfomodule.moduleinfo/moduleinfo");
        assertEquals("0", readRow(uri)[1]);

        recordAgreement(1700000000000L);

        String[] row = readRow(uri);
        assertEquals("16", row[0]);
        assertEquals("1700000000000", row[1]);
    }

    private String[] readRow(Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        String[] row = {cursor.getString(cursor.getColumnIndexOrThrow("module_version_code")),
                cursor.getString(cursor.getColumnIndexOrThrow("agreed_date"))};
        cursor.close();
        return row;
    }

    private void recordAgreement(long date) {
        app.getSharedPreferences("jp.co.ixvano.areainfomodule.agreement_preference", 0).edit()
                .putLong("agreedDate", date).commit();
    }
}

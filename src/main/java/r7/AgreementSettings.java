package r7;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The date (ms) on which the user agreed to the module's logging, kept in the module's preferences.
 * Zero or less means not agreed.
 */
public class AgreementSettings {

    private static final String PREFERENCE_NAME = "jp.co.ixvano.areainfomodule.agreement_preference";
    private static final String KEY_AGREED_DATE = "agreedDate";

    public static long getAgreedDate(Context context) {
        // Zero when nothing was ever stored, which reads as not agreed.
        return getPreferences(context).getLong(KEY_AGREED_DATE, 0L);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Private mode: only this app reads these preferences.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Finds module packages by scanning installed packages for a provider whose class name equals
 * ModuleInfoProvider's. It then queries each provider's moduleinfo URI for its version code and
 * agreed date. getPriorityList sorts the entries, and isModulePackage checks a single package with
 * the same provider test but no query.
 */
package jp.co.ixvano.areainfomodule.moduleinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.ixvano.areainfomodule.log.util.Logger;

/**
 * The installed packages that carry the module (found by their ModuleInfoProvider). A package's
 * priority is the module version its provider reports once it has an agreed date, else 0.
 */
public class ModuleRegistry {

    private static final String TAG = ModuleRegistry.class.getSimpleName();

    /**
     * An entry whose query fails or returns no row keeps priority 0 and agreedDate 0.
     */
    public static class ModuleEntry {
        public String packageName;
        public int priority;
        long agreedDate;
    }

    public static ArrayList<ModuleEntry> getAllModules(Context context) {
        ArrayList<ModuleEntry> list = new ArrayList<>();
        // GET_PROVIDERS is needed so that packageInfo.providers is filled in for the search.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo packageInfo : packages) {
            ProviderInfo provider = findModuleInfoProvider(packageInfo);
            if (provider != null) {
                list.add(readEntry(context, packageInfo.packageName, provider.authority));
            }
        }
        return list;
    }

    /**
     * All modules, highest priority first; equal priorities go to the earlier agreement.
     */
    public static ArrayList<ModuleEntry> getPriorityList(Context context) {
        ArrayList<ModuleEntry> list = getAllModules(context);
        Collections.sort(list, new Comparator<ModuleEntry>() {
            @Override
            public int compare(ModuleEntry a, ModuleEntry b) {
                if (a.priority != b.priority) {
                    // b minus a puts the higher priority first: with priorities 5 and 3, compare
                    // gives 3 - 5 = -2, so the 5 comes first.
                    return b.priority - a.priority;
                }
                if (a.agreedDate != b.agreedDate) {
                    // Among equal priorities the smaller agreed date comes first. Comparing avoids
                    // subtracting two longs into an int.
                    return a.agreedDate < b.agreedDate ? -1 : 1;
                }
                // The package name breaks full ties, so the order does not depend on the order of
                // the installed-package list.
                return a.packageName.compareTo(b.packageName);
            }
        });
        return list;
    }

    public static boolean isModulePackage(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            return findModuleInfoProvider(packageInfo) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static ProviderInfo findModuleInfoProvider(PackageInfo packageInfo) {
        if (packageInfo.providers == null) {
            return null;
        }
        for (ProviderInfo provider : packageInfo.providers) {
            // Matched by the provider's class name, so any package declaring this class counts,
            // whatever authority it uses.
            if (ModuleInfoProvider.class.getName().equals(provider.name)) {
                return provider;
            }
        }
        return null;
    }

    private static ModuleEntry readEntry(Context context, String packageName, String authority) {
        ModuleEntry entry = new ModuleEntry();
        entry.packageName = packageName;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/moduleinfo"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Both columns are read as strings and parsed. A missing column or a non-numeric
                // value throws and is caught below, leaving priority at 0.
                int versionCode = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("module_version_code")));
                entry.agreedDate = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("agreed_date")));
                // Without a positive agreed date the version is ignored: version 12 with agreed
                // date 0 gives priority 0.
                entry.priority = entry.agreedDate > 0 ? versionCode : 0;
            }
        } catch (RuntimeException e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                // The cursor is closed in every case, including when parsing threw.
                cursor.close();
            }
        }
        return entry;
    }
}

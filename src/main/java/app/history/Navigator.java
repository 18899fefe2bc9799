package app.history;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Brings forward the page of the app that the fragment manager holds under the given view id
 * (RankingFragment.onTouch); an id with no page does nothing.
 */
public class Navigator {
	public static void navigate(FragmentManager fragmentManager, int id) {
		Fragment page = fragmentManager.findFragmentById(id);
		if (page != null) {
			// show only unhides a page that is hidden; the commit is applied later, not before
			// navigate returns.
			fragmentManager.beginTransaction().show(page).commit();
		}
	}
}

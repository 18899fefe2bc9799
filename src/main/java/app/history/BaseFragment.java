package app.history;

import androidx.fragment.app.Fragment;

/**
 * A page of the main tabs. TabsViewPagerFragmentActivity calls these hooks on every page.
 */
public abstract class BaseFragment extends Fragment {
	/** The data load starts. */
	public abstract void onDataLoadStarted();

	/** The data load has ended. */
	public abstract void onDataLoadFinished();

	/** The pages are paused. */
	public abstract void onPagesPaused();

	/** This page was selected. */
	public abstract void onPageShown();
}

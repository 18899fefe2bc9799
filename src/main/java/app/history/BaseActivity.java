package app.history;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragment activities. Each screen sets its own theme and window features.
 */
public class BaseActivity extends FragmentActivity {
}

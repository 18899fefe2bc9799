package viewlookup;

import android.view.View;
import android.view.ViewGroup;

/**
 * View lookup for the generated-style bindings: finds a view by id among the root's descendants.
 */
public class ViewBindings {
    private ViewBindings() {
    }

    /**
     * Searches each child of the root in order and returns the first view with the id, or null. The root
     * itself is not matched.
     */
    public static View findChildViewById(View rootView, int id) {
        // A plain View has no children, so nothing is found.
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // findViewById also matches the child itself, so direct children count.
            View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}

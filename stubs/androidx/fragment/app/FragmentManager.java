// Stand-in for androidx.fragment.app.FragmentManager: a handle on the activity's platform FragmentManager.
package androidx.fragment.app;

public class FragmentManager {

    final android.app.FragmentManager platformManager;

    FragmentManager(android.app.FragmentManager platformManager) {
        this.platformManager = platformManager;
    }

    public android.app.Fragment findFragmentByTag(String tag) {
        return platformManager.findFragmentByTag(tag);
    }
}

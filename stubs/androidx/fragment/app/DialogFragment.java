// Stand-in for androidx.fragment.app.DialogFragment: the platform DialogFragment shown through the support FragmentManager.
package androidx.fragment.app;

/**
 * Built on the platform fragment, not on AndroidX's own.
 */
public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.platformManager, tag);
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = (FragmentActivity) getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }
}

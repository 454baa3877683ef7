// Stand-in for androidx.appcompat.app.ActionBar: forwards to the activity's platform ActionBar.
package androidx.appcompat.app;

/**
 * Concrete here, while AppCompat's ActionBar is abstract.
 */
public class ActionBar {

    private final android.app.ActionBar platformBar;

    ActionBar(android.app.ActionBar platformBar) {
        this.platformBar = platformBar;
    }

    public void setTitle(int resId) {
        platformBar.setTitle(resId);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platformBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}

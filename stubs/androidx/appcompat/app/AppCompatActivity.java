// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity whose support action bar is the platform one.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    @Override
    public <T extends android.view.View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar platformBar = getActionBar();
        // A new wrapper on each call, unlike AppCompat, which returns the same ActionBar.
        return platformBar == null ? null : new ActionBar(platformBar);
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}

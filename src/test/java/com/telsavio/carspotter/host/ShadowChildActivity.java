package com.telsavio.carspotter.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric answers getParent() from a field that nothing sets for a LocalActivityManager
 * child, and its finish() never tells the parent; this answers the activity's real parent, and
 * a child's finish() goes to its parent's finishFromChild, as on a device.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    public Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : realParent();
    }

    @Implementation
    @Override
    protected void finish() {
        if (realParent() != null) {
            realParent().finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }

    private Activity realParent() {
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}

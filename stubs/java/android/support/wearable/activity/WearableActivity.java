// Stands in for the wearable support library's WearableActivity (the library is not served). On a
// watch the system calls the ambient callbacks; here a test or run calls them directly.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    /** Ambient mode comes from the caller of the callbacks below, so there is nothing to switch on. */
    public final void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }

    public void onUpdateAmbient() {
    }
}

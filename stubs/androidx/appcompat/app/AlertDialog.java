// Stand-in for androidx.appcompat's AlertDialog (no registry serves androidx.appcompat as a jar):
// the framework's android.app.AlertDialog, which does the work.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns a bare dialog: unlike androidx's Builder, this one offers no title, message or
         * buttons to set.
         */
        public AlertDialog create() {
            return new AlertDialog(context);
        }
    }
}

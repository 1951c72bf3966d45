// Replacement for the fm loading-dialog library (not served by a registry): a dialog that shows
// the indicator it is given.
package fm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    public void setIndicator(View indicator) {
        setContentView(indicator);
    }
}

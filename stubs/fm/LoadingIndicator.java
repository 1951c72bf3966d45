// Replacement for the fm loading-dialog library's indicator (not served by a registry): an
// indeterminate progress spinner.
package fm;

import android.content.Context;
import android.widget.ProgressBar;

public class LoadingIndicator extends ProgressBar {
    public LoadingIndicator(Context context) {
        super(context);
        setIndeterminate(true);
    }
}

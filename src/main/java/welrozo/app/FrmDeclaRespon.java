/*
 * Activity that only runs the base creation step and sets no layout.
 */
package welrozo.app;

import android.app.Activity;
import android.os.Bundle;

public class FrmDeclaRespon extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}

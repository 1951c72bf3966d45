package belriza.recoverdeletedfiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import belriza.recoverdeletedfiles.Contact.ContactData;

/**
 * Launcher. The contacts feature is all this program holds, so it opens the scan screen and
 * finishes.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        startActivity(new Intent(this, ContactData.class));
        finish();
    }
}

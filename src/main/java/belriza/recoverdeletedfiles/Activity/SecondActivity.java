package belriza.recoverdeletedfiles.Activity;

import belriza.recoverdeletedfiles.MainActivity;

/**
 * Where Back from the deleted-contacts list leads: like MainActivity, it opens the scan screen and
 * finishes.
 */
public class SecondActivity extends MainActivity {
}

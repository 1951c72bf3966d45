/*
 * Tests the deleted-contacts list against an in-memory contacts provider: which rows appear,
 * search, restoring the tapped rows or all of them, refresh, the permission request and
 * navigation. A listed contact is a raw contact whose deleted flag is set. Restoring clears that
 * flag in the provider, and isDeleted reads it back directly. The list fills from a background
 * ContactLoadTask, so open polls until the adapter is set. Every row read first idles the main
 * looper so the list has laid out its children.
 */
package belriza.recoverdeletedfiles.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import belriza.recoverdeletedfiles.Activity.SecondActivity;
import belriza.recoverdeletedfiles.MainActivity;
import belriza.recoverdeletedfiles.R;

@RunWith(RobolectricTestRunner.class)
public class DeletedContactsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The provider must sit under com.android.contacts, the authority of
        // RawContacts.CONTENT_URI, or the resolver would not reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Writes straight into raw_contacts: deleted 1 puts the contact in the list and 0 keeps it
     * out; a null number stores no data1, so that row hides its number field.
     */
    private void add(String name, int deleted, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("deleted", deleted);
        values.put("data1", number);
        app.getContentResolver().insert(RawContacts.CONTENT_URI, values);
    }

    /**
     * Matches by display name and reads the first row; each test uses a name only once, so that
     * row is the contact.
     */
    private boolean isDeleted(String name) {
        Cursor cursor = app.getContentResolver().query(RawContacts.CONTENT_URI, null,
                "display_name=?", new String[]{name}, null);
        cursor.moveToFirst();
        boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
        cursor.close();
        return deleted;
    }

    /** Opens the list and waits for ContactLoadTask to hand its rows to the list. */
    private DeletedContacts open() throws InterruptedException {
        DeletedContacts activity = Robolectric.buildActivity(DeletedContacts.class).setup().get();
        // Up to 500 rounds of 10 ms give the background load about five seconds; each round idles
        // the main looper so a result posted back to it can reach the list.
        for (int i = 0; i < 500 && activity.listView.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Positions are child indexes, which match adapter positions only while the list shows from
     * its top, as it does with these few rows.
     */
    private View row(DeletedContacts activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.listView.getChildAt(position);
    }

    private String name(DeletedContacts activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tvName)).getText().toString();
    }

    private void tap(DeletedContacts activity, int position) {
        // Passes the row view, position and id a real tap would pass; the position also serves as
        // the id.
        activity.listView.performItemClick(row(activity, position), position, position);
    }

    /**
     * Opens the overflow popup from ivMore and fires the item with the given id as if the user
     * picked it.
     */
    private void popup(DeletedContacts activity, int itemId) {
        activity.findViewById(R.id.ivMore).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void listsDeletedContactsWithNumbers() throws Exception {
        add("Alice", 1, "555");
        // Bob has no number and Dave is not deleted, so two rows appear and Bob's row hides its
        // number field.
        add("Bob", 1, null);
        add("Dave", 0, "777");
        DeletedContacts activity = open();
        assertEquals(2, activity.listView.getAdapter().getCount());
        assertEquals("Alice", name(activity, 0));
        TextView number = row(activity, 0).findViewById(R.id.tvNumber);
        assertEquals("555", number.getText().toString());
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals("Bob", name(activity, 1));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.tvNumber).getVisibility());
        // Rebinding Bob's view to Alice must show the number again, so a recycled row cannot keep
        // GONE from its last contact.
        View reused = activity.listView.getAdapter()
                .getView(0, row(activity, 1), activity.listView);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tvNumber).getVisibility());
        assertTrue(activity.searchBox.isEnabled());
        assertEquals(app.getString(R.string.search_contact), activity.searchBox.getHint().toString());
    }

    @Test
    public void emptyProviderDisablesSearch() throws Exception {
        // With no deleted contacts, search is disabled and its hint changes from search_contact to
        // no_contact.
        DeletedContacts activity = open();
        assertEquals(0, activity.listView.getAdapter().getCount());
        assertFalse(activity.searchBox.isEnabled());
        assertEquals(app.getString(R.string.no_contact), activity.searchBox.getHint().toString());
    }

    @Test
    public void searchFiltersByNameIgnoringCase() throws Exception {
        add("Alice", 1, "555");
        add("Bob", 1, "556");
        add("Malik", 1, "557");
        DeletedContacts activity = open();
        // "aLI" matches Alice at the start of her name and Malik in the middle of his, so matching
        // ignores case and position, and Bob drops out.
        activity.searchBox.setText("aLI");
        assertEquals(2, activity.listView.getAdapter().getCount());
        assertEquals("Alice", name(activity, 0));
        assertEquals("Malik", name(activity, 1));
    }

    @Test
    public void restoreSelectedTwiceInOneVisit() throws Exception {
        add("Alice", 1, "555");
        add("Bob", 1, "556");
        add("Carol", 1, "557");
        add("Dan", 1, "558");
        DeletedContacts activity = open();
        // Alice and Bob are tapped and restored; both drop from the list, leaving two rows.
        tap(activity, 0);
        tap(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.restore);
        assertFalse(isDeleted("Alice"));
        assertFalse(isDeleted("Bob"));
        assertEquals("Restored Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.listView.getAdapter().getCount());

        // A second restore in the same visit must still work: Carol, now first, is restored from
        // the popup while Dan stays deleted and moves up.
        assertEquals("Carol", name(activity, 0));
        tap(activity, 0);
        popup(activity, R.id.restore);
        assertFalse(isDeleted("Carol"));
        assertTrue(isDeleted("Dan"));
        assertEquals("Dan", name(activity, 0));
    }

    @Test
    public void restoreTakesTheTappedContactsWhateverTheirRowsShowLater() throws Exception {
        add("Alice", 1, "555");
        add("Bob", 1, "556");
        add("Carol", 1, "557");
        DeletedContacts activity = open();
        // Selection follows the contact that was tapped, not the row view: after the view showing
        // Alice is rebound to Carol, restore still takes Alice.
        tap(activity, 0);
        // The list rebinds Alice's row view to Carol, as a scroll would.
        activity.listView.getAdapter().getView(2, row(activity, 0), activity.listView);
        shadowOf(activity).clickMenuItem(R.id.restore);
        assertFalse(isDeleted("Alice"));
        assertTrue(isDeleted("Carol"));

        // Bob's selection survives the refresh, so tapping him again deselects him; only Carol,
        // tapped once, is restored.
        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        tap(activity, 0);
        tap(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.restore);
        assertTrue(isDeleted("Bob"));
        assertFalse(isDeleted("Carol"));
    }

    @Test
    public void restoreWithNothingSelectedToasts() throws Exception {
        add("Alice", 1, "555");
        DeletedContacts activity = open();
        // With nothing tapped, restore only toasts and leaves every flag set.
        shadowOf(activity).clickMenuItem(R.id.restore);
        assertEquals("Please Select Contacts First", ShadowToast.getTextOfLatestToast());
        assertTrue(isDeleted("Alice"));
    }

    @Test
    public void restoreAllClearsEveryFlag() throws Exception {
        add("Alice", 1, "555");
        add("Bob", 1, "556");
        DeletedContacts activity = open();
        shadowOf(activity).clickMenuItem(R.id.restore_all);
        assertFalse(isDeleted("Alice"));
        assertFalse(isDeleted("Bob"));
        assertEquals("All Contacts Restored...", ShadowToast.getTextOfLatestToast());
        // Once restore all has emptied the list, search is disabled just as after an empty load.
        assertEquals(0, activity.listView.getAdapter().getCount());
        assertFalse(activity.searchBox.isEnabled());
        assertEquals(app.getString(R.string.no_contact), activity.searchBox.getHint().toString());
    }

    @Test
    public void restoreAllFromOptionsNeedsLoadedContacts() throws Exception {
        DeletedContacts activity = open();
        // Alice is added after the load, so restore_all from the options menu, which acts on the
        // loaded contacts, leaves her deleted, while restore_all from the popup clears her flag.
        add("Alice", 1, "555");
        shadowOf(activity).clickMenuItem(R.id.restore_all);
        assertTrue(isDeleted("Alice"));
        popup(activity, R.id.restore_all);
        assertFalse(isDeleted("Alice"));
    }

    @Test
    public void refreshReloadsFromProvider() throws Exception {
        add("Alice", 1, "555");
        DeletedContacts activity = open();
        add("Bob", 1, "556");
        // Bob, added after opening, appears only once refresh queries the provider again.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(2, activity.listView.getAdapter().getCount());
    }

    @Test
    public void refreshWithoutPermissionRequestsIt() throws Exception {
        // With READ_CONTACTS denied, the first load still lists Alice; refresh then asks for the
        // permission with request code 100 instead of reloading, so Bob stays out.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        add("Alice", 1, "555");
        DeletedContacts activity = open();
        add("Bob", 1, "556");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, activity.listView.getAdapter().getCount());
    }

    @Test
    public void navigation() throws Exception {
        // Home starts MainActivity, ivMore shows a three-item popup, and ivBack starts
        // SecondActivity and finishes the list.
        DeletedContacts activity = open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.ivMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        assertEquals(3, popup.getMenu().size());

        activity.findViewById(R.id.ivBack).performClick();
        assertEquals(SecondActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

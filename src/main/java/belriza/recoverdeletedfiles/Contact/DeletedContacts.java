/*
 * Lists raw contacts whose deleted flag is set and lets the user mark them as not deleted. On
 * creation, ContactLoadTask builds one DeletedContact per flagged row, using the first data1 value
 * from the raw-contact entities as the number, and then installs the list in a new ContactAdapter.
 * Tapping rows fills two parallel lists, selectedPositions and selectedIds, and the popup and
 * options menus offer refresh, restore of the selected ids and restore of all. Each restore writes
 * deleted = 0 through the ContentResolver and reloads synchronously through loadContacts, and
 * typing in the search box swaps in an adapter over the name matches.
 */
package belriza.recoverdeletedfiles.Contact;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import belriza.recoverdeletedfiles.Activity.SecondActivity;
import belriza.recoverdeletedfiles.MainActivity;
import belriza.recoverdeletedfiles.R;

import java.util.ArrayList;
import java.util.Iterator;

public class DeletedContacts extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced, not updated, on each load and on each search keystroke, so it may show only a
     * filtered subset of contacts.
     */
    DeletedContacts.ContactAdapter adapter;
    EditText searchBox;
    ListView listView;
    private ImageView moreIcon;
    private ImageView backIcon;
    /**
     * Raised by restoreAllContacts for each update that changed at least one row; only that method
     * changes it.
     */
    int restoredCount = 0;
    /**
     * Full list read by the search filter; loads replace this reference rather than refilling it.
     */
    ArrayList<DeletedContact> contacts = new ArrayList();
    /**
     * Adapter positions of the tapped rows, stored at the same index as their ids in selectedIds;
     * both lists are cleared together after a restore.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList();
    private ArrayList<String> selectedIds = new ArrayList();

    public DeletedContacts() {
    }

    /**
     * Marks one raw contact as not deleted, using a selection built as _id=<id>, so id 42 gives
     * _id=42. On success it shows a toast and reloads. In either case it clears the search box,
     * which fires the TextWatcher with an empty query and resets the adapter to every contact that
     * has a name.
     */
    public void restoreContact(String id) {
        Log.i("ID", "::" + id);
        String selection = "_id=" + id;
        ContentValues values = new ContentValues();
        values.put("deleted", "0");
        ContentResolver resolver = this.getContentResolver();
        int updated = resolver.update(RawContacts.CONTENT_URI, values, selection, null);
        if (updated > 0) {
            Toast.makeText(this, "Restored Successfully...", Toast.LENGTH_LONG).show();
            // Emptied first because queryDeletedContacts appends to this list while it builds its
            // result.
            this.contacts.clear();
            this.loadContacts();
        }

        this.searchBox.setText("");
    }

    /**
     * Must run before anything uses searchBox or listView, since the load task, the reloads and
     * the TextWatcher all write to them.
     */
    public void initViews() {
        this.searchBox = (EditText) this.findViewById(R.id.etSearch);
        this.listView = (ListView) this.findViewById(R.id.lvDeletedContacts);
        this.listView.setItemsCanFocus(true);
        this.backIcon = (ImageView) this.findViewById(R.id.ivBack);
        this.backIcon.setOnClickListener(this);
        this.moreIcon = (ImageView) this.findViewById(R.id.ivMore);
        this.moreIcon.setOnClickListener(this);
    }

    /**
     * Synchronous reload on the calling thread, unlike the ContactLoadTask used at creation; the
     * returned list replaces contacts and a fresh adapter is installed.
     */
    @SuppressLint({"WrongConstant"})
    public void loadContacts() {
        // On API 23 and up without READ_CONTACTS, only a permission request (code 100) is made;
        // the current list and adapter stay as they are until onRequestPermissionsResult reloads.
        if (Build.VERSION.SDK_INT >= 23 && this.checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 100);
        } else {
            this.contacts = this.queryDeletedContacts();
            this.adapter = this.new ContactAdapter(this.contacts);
            this.listView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The selection "deleted" is a bare column used as a condition, so only rows with a nonzero
     * deleted value come back. For each such raw contact, a second query on the entity view for
     * that _id keeps data1 of its first row as the number, or "" when there is none; the name
     * comes from the raw contact's display_name.
     */
    public ArrayList<DeletedContact> queryDeletedContacts() {
        ArrayList result = new ArrayList();
        ContentResolver resolver = this.getContentResolver();
        String selection = "deleted";
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, selection, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();

            do {
                DeletedContact contact = new DeletedContact();
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                contact.setId(id);
                Uri entityUri = RawContactsEntity.CONTENT_URI;
                String[] projection = null;
                String entitySelection = "_id = " + id;
                String[] selectionArgs = null;
                Cursor entityCursor = resolver.query(entityUri, projection, entitySelection, selectionArgs, null);
                String value;
                if (entityCursor != null && entityCursor.moveToFirst()) {
                    value = entityCursor.getString(entityCursor.getColumnIndex("data1"));
                    contact.setNumber(value);
                } else {
                    value = "";
                    contact.setNumber(value);
                }

                entityCursor.close();
                value = cursor.getString(cursor.getColumnIndex("display_name"));
                contact.setName(value);
                result.add(contact);
                // Each contact is also appended to the shared contacts list; loadContacts then
                // replaces that list with the returned one.
                this.contacts.add(contact);
            } while (cursor.moveToNext());
        }

        cursor.close();
        int resultSize = result.size();
        // A non-empty result enables the search box with the search hint; an empty one disables it
        // with the no-contact hint.
        if (resultSize > 0) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    searchBox.setEnabled(true);
                    searchBox.setHint(getResources().getString(R.string.search_contact));
                }
            });
        } else {
            this.searchBox.setEnabled(false);
            this.searchBox.setHint(this.getResources().getString(R.string.no_contact));
        }

        return result;
    }

    /**
     * Walks every row flagged deleted, and for each row still reading "1" issues one update that
     * clears the flag on all rows with deleted=1. With three deleted contacts, the first update
     * changes all three and raises restoredCount by one; each later update in the pass matches no
     * row and returns 0.
     */
    public void restoreAllContacts() {
        ContentValues values = new ContentValues();
        values.put("deleted", "0");
        ContentResolver resolver = this.getContentResolver();
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, "deleted", null, null);
        int count = cursor.getCount();
        Log.i("count", "" + count);
        if (count > 0) {
            cursor.moveToFirst();

            do {
                String deleted = cursor.getString(cursor.getColumnIndex("deleted"));
                if (deleted.equals("1")) {
                    Uri uri = RawContacts.CONTENT_URI;
                    String selection = "deleted=1";
                    String[] selectionArgs = null;
                    int updated = resolver.update(uri, values, selection, selectionArgs);
                    if (updated > 0) {
                        ++this.restoredCount;
                    }
                }
            } while (cursor.moveToNext());

            // The toast and reload happen only when the cursor had rows; with none, the method
            // only sets the search box state below.
            Toast.makeText(this, "All Contacts Restored...", Toast.LENGTH_LONG).show();
            this.contacts.clear();
            this.loadContacts();
        }

        cursor.close();

        // Runs after the reload, so the box ends disabled with the no-contact hint whatever
        // loadContacts found.
        this.searchBox.setHint(this.getResources().getString(R.string.no_contact));
        this.searchBox.setEnabled(false);
    }

    /**
     * Starts SecondActivity before the default back handling runs for this screen.
     */
    public void onBackPressed() {
        this.startActivity(new Intent(this, SecondActivity.class));
        super.onBackPressed();
    }

    /**
     * Handles the back and more icons registered in initViews; a view with any other id reaches
     * neither branch.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            this.onBackPressed();
        } else if (id == R.id.ivMore) {
            // The popup inflates the same menu resource as the options menu, so its three actions
            // mirror onOptionsItemSelected.
            PopupMenu popupMenu = new PopupMenu(this, this.moreIcon);
            MenuInflater inflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            inflater.inflate(R.menu.main, menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.refresh:
                            loadContacts();
                            break;
                        case R.id.restore:
                            // Ids were read from the row tags when the rows were tapped.
                            // selectedIds is kept in step with selectedPositions, so index i
                            // refers to the same row in both.
                            int size = selectedPositions.size();
                            if (size > 0) {
                                // Each restoreContact call updates one id and reloads the list, so
                                // two selected ids cause two updates and two full reloads.
                                for (int i = 0; i < selectedPositions.size(); ++i) {
                                    String contactId = selectedIds.get(i);
                                    restoreContact(contactId);
                                }
                                // Cleared only after the loop, because the loop reads selectedIds
                                // by index.
                                selectedPositions.clear();
                                selectedIds.clear();
                            } else {
                                Toast.makeText(DeletedContacts.this, "Please Select Contacts First", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.restore_all:
                            restoreAllContacts();
                    }
                    return true;
                }
            });
            popupMenu.show();
        }

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_deleted_contacts);
        this.selectedPositions.clear();
        this.selectedIds.clear();
        // Views are looked up before the task starts, since onPostExecute writes to searchBox and
        // listView.
        this.initViews();
        (new DeletedContacts.ContactLoadTask()).execute(new Object[0]);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Tapping a row toggles its selection. The contact id is taken from the tapped
                // view's tag at once, as the list may later rebind that view to another contact.
                ImageView checkView = (ImageView) view.findViewById(R.id.cbChecked);
                // getView sets the check image back to GONE whenever it binds a row.
                checkView.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    checkView.setImageResource(android.R.color.transparent);
                    // The index is found before the next line removes the position; once the
                    // position is gone, indexOf would give -1 and this remove would throw.
                    selectedIds.remove(selectedPositions.indexOf(position));
                    // Integer.valueOf makes this remove the element equal to the position rather
                    // than the element at that index.
                    selectedPositions.remove(Integer.valueOf(position));
                } else {
                    checkView.setImageResource(R.drawable.checked);
                    selectedIds.add(view.getTag().toString());
                    selectedPositions.add(Integer.valueOf(position));
                }

            }
        });
        this.searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            // Rebuilds a filtered list on each keystroke. A contact is kept when its lowercased
            // name contains the lowercased query, and null names or names shorter than the query
            // are skipped. Typing "an" keeps "Band" and "Anchor", skips "X" as too short and drops
            // "Bob"; an empty query keeps every named contact.
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String name = "";
                int length = text.length();
                ArrayList filtered = new ArrayList();
                Iterator iterator = contacts.iterator();

                while (iterator.hasNext()) {
                    DeletedContact contact = (DeletedContact) iterator.next();
                    String contactName = contact.getName();
                    if (contactName != null) {
                        String fullName = contact.getName();
                        int nameLength = fullName.length();
                        if (length <= nameLength) {
                            name = contact.getName().toLowerCase();
                            String query = text.toString().toLowerCase();
                            if (name.contains(query)) {
                                filtered.add(contact);
                            }
                        }
                    }
                }

                // Only the displayed adapter changes and contacts stays whole, so positions from
                // later taps refer to this filtered list.
                adapter = DeletedContacts.this.new ContactAdapter(filtered);
                listView.setAdapter(adapter);
            }
        });
    }

    /**
     * Inflates the same menu resource as the popup on the more icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Restore all runs only when the list is non-empty and then returns true at once; the other
     * actions do their own work and then pass to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.restore_all) {
            ArrayList currentContacts = this.contacts;
            if (currentContacts != null) {
                int size = this.contacts.size();
                if (size > 0) {
                    this.restoreAllContacts();
                }
            }

            return true;
        } else {
            if (itemId == R.id.refresh) {
                this.loadContacts();
            }

            if (itemId == R.id.restore) {
                int selectedCount = this.selectedPositions.size();
                if (selectedCount > 0) {
                    for (int i = 0; i < this.selectedPositions.size(); ++i) {
                        String contactId = this.selectedIds.get(i);
                        this.restoreContact(contactId);
                    }
                    this.selectedPositions.clear();
                    this.selectedIds.clear();
                } else {
                    Toast.makeText(this, "Please Select Contacts First", Toast.LENGTH_SHORT).show();
                }
            }

            // The home action starts MainActivity before the default handling runs.
            if (itemId == android.R.id.home) {
                this.startActivity(new Intent(this, MainActivity.class));
            }

            return super.onOptionsItemSelected(item);
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Request code 100 matches the one loadContacts sends; a denial or any other code leaves the
     * list unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.loadContacts();
        }
    }

    /**
     * Performs the first load behind a horizontal progress dialog. onPreExecute opens the dialog
     * and the cursor on the main thread, doInBackground reads and closes the cursor, and
     * onPostExecute installs the result and dismisses the dialog.
     */
    public class ContactLoadTask extends AsyncTask<Object, Object, Object> {
        /**
         * Collects this run's contacts; onPostExecute makes it the activity's contacts list.
         */
        final ArrayList<DeletedContact> loadedContacts = new ArrayList();
        private ProgressDialog progressDialog;
        private ContentResolver resolver;
        private Cursor cursor;
        /**
         * Next value to show on the dialog; the progress threads read and raise it under the
         * task's own lock.
         */
        int progress = 0;

        public ContactLoadTask() {
        }

        public Object doInBackground(Object[] params) {
            // Reads the cursor opened in onPreExecute, which AsyncTask runs before this method.
            int count = this.cursor.getCount();
            if (count > 0) {
                // The dialog's maximum becomes the row count; with zero rows it is not set here.
                this.progressDialog.setMax(count);
                this.progress = 0;
            }

            if (count > 0) {
                this.cursor.moveToFirst();

                do {
                    DeletedContact contact = new DeletedContact();
                    String id = this.cursor.getString(this.cursor.getColumnIndex("_id"));
                    contact.setId(id);
                    ContentResolver contentResolver = this.resolver;
                    Uri entityUri = RawContactsEntity.CONTENT_URI;
                    String[] projection = null;
                    String selection = "_id = " + id;
                    String[] selectionArgs = null;
                    Cursor entityCursor = contentResolver.query(entityUri, projection, selection, selectionArgs, null);
                    String value;
                    if (entityCursor != null && entityCursor.moveToFirst()) {
                        value = entityCursor.getString(entityCursor.getColumnIndex("data1"));
                        contact.setNumber(value);
                    } else {
                        value = "";
                        contact.setNumber(value);
                    }

                    entityCursor.close();
                    value = this.cursor.getString(this.cursor.getColumnIndex("display_name"));
                    contact.setName(value);
                    this.loadedContacts.add(contact);
                    // Also appended to the activity's list while loading; onPostExecute then
                    // replaces that list with loadedContacts.
                    DeletedContacts.this.contacts.add(contact);
                    (new Thread(new Runnable() {
                        // One short thread per contact updates the dialog. Under the task's lock,
                        // each thread shows the current progress and then increments it, so across
                        // n contacts the values shown are 0 to n-1, in the order the threads take
                        // the lock.
                        public void run() {
                            synchronized (ContactLoadTask.this) {
                                progressDialog.setProgress(ContactLoadTask.this.progress);
                                ++ContactLoadTask.this.progress;
                            }
                        }
                    })).start();
                } while (this.cursor.moveToNext());
            }

            this.cursor.close();
            return null;
        }

        /**
         * Runs on the main thread after the background pass. The search box state follows whether
         * any contact was loaded, then contacts, adapter and list view are replaced before the
         * dialog closes.
         */
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (this.loadedContacts != null && this.loadedContacts.size() > 0) {
                DeletedContacts.this.runOnUiThread(new Runnable() {
                    public void run() {
                        searchBox.setEnabled(true);
                        searchBox.setHint(getResources().getString(R.string.search_contact));
                    }
                });
            } else {
                DeletedContacts.this.searchBox.setEnabled(false);
                DeletedContacts.this.searchBox.setHint(DeletedContacts.this.getResources().getString(R.string.no_contact));
            }

            DeletedContacts.this.contacts = this.loadedContacts;
            DeletedContacts.this.adapter = DeletedContacts.this.new ContactAdapter(DeletedContacts.this.contacts);
            DeletedContacts.this.runOnUiThread(new Runnable() {
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
            this.progressDialog.dismiss();
        }

        /**
         * Opens the dialog and the cursor that doInBackground reads; the query uses the same bare
         * deleted condition as queryDeletedContacts.
         */
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(DeletedContacts.this);
            this.progressDialog.setTitle("Please Wait");
            this.progressDialog.setMessage("Loading Deleted Contacts");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setIndeterminate(false);
            this.resolver = DeletedContacts.this.getContentResolver();
            ContentResolver contentResolver = this.resolver;
            Uri uri = RawContacts.CONTENT_URI;
            String[] projection = null;
            String selection = "deleted";
            String[] selectionArgs = null;
            this.cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            // The horizontal style shows progress against the maximum.
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.show();
        }
    }

    /**
     * Binds name, number and selection mark for each contact. Each row's tag carries the contact
     * id that a tap stores for the restore actions.
     */
    public class ContactAdapter extends BaseAdapter {
        /**
         * Refers to the list passed in; the load paths pass the contacts list and the search
         * passes a new filtered list.
         */
        ArrayList<DeletedContact> items = new ArrayList();
        /**
         * Hold the views of whichever row is being bound; each getView call overwrites them.
         */
        TextView nameView;
        TextView numberView;
        ImageView checkBox;

        public ContactAdapter(ArrayList<DeletedContact> items) {
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * Row ids are list positions, so the same contact gets a different id in a filtered list.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and inflates contact_row otherwise. Name, number
         * visibility, tag and mark are set on every call, so a reused row shows this contact's
         * data.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            DeletedContact contact = this.items.get(position);
            LayoutInflater inflater = (LayoutInflater) DeletedContacts.this.getSystemService("layout_inflater");
            View rowView = convertView;
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.contact_row, null);
            }

            this.nameView = (TextView) rowView.findViewById(R.id.tvName);
            this.numberView = (TextView) rowView.findViewById(R.id.tvNumber);
            this.checkBox = (ImageView) rowView.findViewById(R.id.cbChecked);
            this.nameView.setText(contact.getName());
            // A null or empty number hides the number line; any other shows it, as rows are
            // reused.
            if (contact.getNumber() != null && !contact.getNumber().equals("")) {
                this.numberView.setText(contact.getNumber());
                this.numberView.setVisibility(View.VISIBLE);
            } else {
                this.numberView.setVisibility(View.GONE);
            }

            // The tag holds the contact id that the row tap handler reads into selectedIds.
            rowView.setTag(contact.getId());
            int checkImage;
            // The mark follows selectedPositions, matched by the position within this adapter's
            // own list.
            if (DeletedContacts.this.selectedPositions.contains(position)) {
                checkImage = R.drawable.checked;
            } else {
                checkImage = android.R.color.transparent;
            }

            this.checkBox.setImageResource(checkImage);
            this.checkBox.setVisibility(View.GONE);
            return rowView;
        }
    }
}

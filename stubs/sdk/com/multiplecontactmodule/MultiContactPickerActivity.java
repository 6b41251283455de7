// Stand-in for the contact picker library's screen: the device's contacts (with a phone number
// when limited to PHONE) read through ContactsContract, in a single- or multiple-choice list with
// a confirm button; the picked contacts go back as the result.
package com.multiplecontactmodule;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiContactPickerActivity extends Activity {
    private final ArrayList<ContactResult> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        if (in.getStringExtra(MultiContactPicker.EXTRA_TITLE) != null) setTitle(in.getStringExtra(MultiContactPicker.EXTRA_TITLE));
        boolean single = in.getIntExtra(MultiContactPicker.EXTRA_CHOICE_MODE, 0) == MultiContactPicker.CHOICE_MODE_SINGLE;
        // Contacts load here on the main thread before the list is built, and the plain list has
        // no search. The library's picker loads them in the background and can be searched.
        load(LimitColumn.PHONE.name().equals(in.getStringExtra(MultiContactPicker.EXTRA_LIMIT)));

        ArrayList<String> labels = new ArrayList<>();
        for (ContactResult c : contacts) {
            labels.add(c.getPhoneNumbers().isEmpty() ? c.getDisplayName()
                    : c.getDisplayName() + "\n" + c.getPhoneNumbers().get(0).getNumber());
        }
        ListView list = new ListView(this);
        list.setChoiceMode(single ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, labels));
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            ArrayList<ContactResult> picked = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) if (list.isItemChecked(i)) picked.add(contacts.get(i));
            setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                    new Intent().putExtra(MultiContactPicker.EXTRA_RESULT, picked));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(confirm, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    /** Contacts by name, each with its phone numbers; without numbers only when not limited to PHONE. */
    private void load(boolean phoneOnly) {
        Map<String, ContactResult> byId = new LinkedHashMap<>();
        try (Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC")) {
            while (c != null && c.moveToNext()) byId.put(c.getString(0), new ContactResult(c.getString(1)));
        }
        try (Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER },
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                ContactResult r = byId.get(c.getString(0));
                if (r != null) r.getPhoneNumbers().add(new ContactResult.PhoneNumber(c.getString(1)));
            }
        }
        for (ContactResult r : byId.values()) if (!phoneOnly || !r.getPhoneNumbers().isEmpty()) contacts.add(r);
    }
}

/*
 * Reads the locally stored contacts once in onCreate and lists each one as its name and mobile
 * number. A tap sends an invitation to that single number, signed with the current user's name. A
 * toast shows on success, and errors go to the activity helper. The rows are built in the same
 * order as the contacts array, so a tap position indexes the array directly.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Invite phone contacts: the device's contacts; a tap sends that number an invitation. */
public class AddContacts2Activity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.list_with_empty);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleText.setText(R.string.text_invite_contacts);
        getNavigationBarHelper().showBackButton();
        // Final because the click listener reads it to find the tapped contact's number.
        final JSONArray contacts = getAppService().getLocalContacts(null);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < contacts.length(); i++) {
            // Name and number joined by two spaces; a missing key gives "".
            rows.add(contacts.optJSONObject(i).optString("name") + "  " + contacts.optJSONObject(i).optString("mobile"));
        }
        ListView list = (ListView) findViewById(R.id.list);
        // The empty view shows instead of the list when there are no contacts.
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends a one-element array holding only the tapped number.
                getAppService().inviteByMobile(new JSONArray().put(contacts.optJSONObject(position).optString("mobile")), null,
                        getCurrentUser().chineseName, new ApiCallback<JSONObject>() {
                            @Override
                            public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
                                // A toast shows for each successful tap; repeated taps send
                                // repeated invitations.
                                getActivityHelper().showToast(R.string.text_invite_sent);
                            }

                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().handleException(e);
                            }
                        });
            }
        });
    }
}

/*
 * Keeps a team list, stored as a JSON array under "_TeamRiskJSONKey", and shows one editable
 * RiskMemberView per member. populateLayout parses the array into rows, then lays out the rows, an
 * add button and a bottom spacer; rows added by AddPersonClickListener join memberRows. On pause,
 * saveMembers writes back each row that has a name, phone or email, matched by id, while
 * removeMember drops a record and saves at once. The members array and memberRows are the shared
 * state, and the array is what reaches storage.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Core.activities.ScrollableScreen;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.risk.RiskMemberView;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Team Risk Assessment. Lists the team members and lets members be added or removed.
 */
public class TeamRiskScreen extends ScrollableScreen {

    /**
     * Parsed stored team list; every save and every removal writes the whole array back to
     * storage.
     */
    private JSONArray members;
    /**
     * Rows on screen, including new unsaved ones; recreated on each loadMembers call.
     */
    ArrayList<RiskMemberView> memberRows;
    private RelativeLayout layout;
    private AppConfig prefs;

    /**
     * Rebuilds the array without the records whose id matches the row. An exception partway leaves
     * the old array in place.
     */
    void removeMember(RiskMemberView rowView) {
        try {
            JSONArray newMembers = new JSONArray();
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                if (!member.getString("id").equals(rowView.getMemberID())) {
                    newMembers.put(member);
                }
            }
            members = newMembers;
        } catch (Exception e) {
        }
        // Dropping the row here keeps a later saveMembers from writing the member back.
        memberRows.remove(rowView);
        // Saves at once instead of waiting for onPause.
        DeviceUtils.saveJsonArray(getActivity(), "_TeamRiskJSONKey", members);
    }

    private void buildRows() {
        //Filler view to create extra spacing at the end of the list
        View spacer = new View(getActivity());
        // The 250dp spacer leaves room below the last row; AddPersonClickListener moves it and the
        // button below each new row.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(250, getActivity())));

        // A new builder on each build; the listeners below share it so they can add and remove
        // views in the same list.
        ItemListBuilder listBuilder = new ItemListBuilder(getActivity(), scrollContent);

        listBuilder.beginSection();
        listBuilder.addScreenHeader(this, prefs.getValue(this, 3));

        if (!memberRows.isEmpty()) {
            for (final RiskMemberView memberView : memberRows) {
                memberView.hideSaveButton();
                // Loaded rows get MemberRemoveClickListener, which removes without asking, while
                // rows added later get MemberClickListener, which asks first.
                memberView.setHeaderClickListener(new MemberRemoveClickListener(this, memberView, listBuilder));
                listBuilder.addView(memberView);
            }
        }
        listBuilder.addButton("Add New Person", new AddPersonClickListener(this, listBuilder, spacer));
        listBuilder.addView(spacer);
        listBuilder.endSection();

        // The default empty view appears only if nothing was added and no view is cached under
        // 550.
        if (listBuilder.empty && getCachedView(550) == null) {
            showDefaultEmpty(layout);
        }

        if (animateEntry) {
            scrollContent.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),
                    R.anim.table_layout));
            animateEntry = false;
        }
    }


    /**
     * An empty stored string gives an empty array; a parse exception leaves members as it was.
     */
    private void loadMembers() {
        String jsonText = DeviceUtils.getString(getActivity(), "_TeamRiskJSONKey");
        try {
            if (jsonText.equals("")) {
                this.members = new JSONArray();
            } else {
                this.members = new JSONArray(jsonText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.memberRows = new ArrayList<>();
        prefs = AppConfig.getInstance(getActivity());

        // Runs before the rows below are created, and each row is given subItems.
        loadSectionItems();
        //For each member, create a Risk View row
        try {
            // A JSONException in one member stops rows being made for that member and for all
            // later ones.
            for (int i = 0; i < this.members.length(); i++) {
                JSONObject member = this.members.getJSONObject(i);

                ArrayList<ArrayList<Integer>> options = new ArrayList<>();

                // Options use the same "options0", "options1" layout that saveMembers writes.
                JSONObject objectArray = (JSONObject) member.get("options");
                for (int j = 0; j < objectArray.length(); j++) {
                    JSONArray optionArr = objectArray.getJSONArray("options" + j);
                    ArrayList<Integer> memberOptions = new ArrayList<>();
                    for (int k = 0; k < optionArr.length(); k++) {
                        memberOptions.add((Integer) optionArr.get(k));
                    }
                    options.add(memberOptions);
                }

                RiskMemberView memberView = new RiskMemberView(getActivity(),
                        member.getString("name"), member.getString("phone"), member.getString("email"), member.getString("id"), options, subItems);
                memberRows.add(memberView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans members for a record with this id; any exception counts as not found.
     */
    private boolean hasMember(String id) {
        try {
            for (int i = 0; i < this.members.length(); i++) {
                JSONObject member = this.members.getJSONObject(i);
                if (member.getString("id").equals(id)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void populateLayout(RelativeLayout layout) {
        // Members and rows are loaded first; the layout is kept for buildRows' empty-view check.
        loadMembers();
        super.populateLayout(layout);
        this.layout = layout;
        this.buildRows();
    }

    /**
     * Saves the member rows to the stored team list
     */
    public void saveMembers() {
        // memberRows is null if populateLayout never ran, and then there is nothing to save.
        if (memberRows == null) {
            return;
        }
        for (RiskMemberView memberView : this.memberRows) {
            JSONObject newMember = new JSONObject();

            // A row with name, phone and email all empty is skipped, so a blank new row is not
            // stored and a stored member emptied in its row keeps its old record.
            if (memberView.getName().isEmpty() && memberView.getPhone().isEmpty() && memberView.getEmail().isEmpty()) {
                continue;
            }

            try {
                newMember.put("name", memberView.getName());
                newMember.put("phone", memberView.getPhone());
                newMember.put("email", memberView.getEmail());
                newMember.put("id", memberView.getMemberID());
                JSONObject optionArray = new JSONObject();
                // Writes each option list under "options0" to "optionsN-1", the layout the readers
                // expect: [[0,2],[1]] becomes {"options0":[0,2],"options1":[1]}.
                for (int j = 0; j < memberView.getOptions().size(); j++) {
                    JSONArray array = new JSONArray();
                    for (Integer e : memberView.getOptions().get(j)) {
                        array.put(e);
                    }
                    optionArray.put("options" + j, array);
                }
                newMember.put("options", optionArray);
            } catch (Exception e) {
            }
            try {
                // New ids are appended to the end of the array.
                if (!hasMember(memberView.getMemberID())) {
                    this.members.put(newMember);
                } else {
                    // An existing member is overwritten where its id is saved.
                    for (int j = 0; j < this.members.length(); j++) {
                        if (this.members.getJSONObject(j).getString("id").equals(memberView.getMemberID())) {
                            this.members.put(j, newMember);
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Storage is written once per non-blank row, after that row is merged.
            DeviceUtils.saveJsonArray(getActivity(), "_TeamRiskJSONKey", this.members);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves rows whenever the screen is left.
        saveMembers();
    }
}

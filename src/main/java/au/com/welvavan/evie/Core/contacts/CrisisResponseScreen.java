/*
 * Runs a crisis flow with three states: state 0 offers to start a response, state 1 shows the
 * checklists with status tracking plus team contacts, and state 2 shows a post-crisis report with
 * email export and a finish button. populateLayout reads the state from device storage.
 * handleAction stores the new state and rebuilds the list, and the respond and confirm listeners
 * call it to move between states. Checklist items of template 602 are grouped once into categories
 * and cached in itemsByKey, and both buildItemList and createReport walk that cache.
 */
package au.com.welvavan.evie.Core.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Core.activities.ScrollableScreen;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ItemQueries;
import au.com.welvavan.evie.Models.ReportBuilder;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrisisResponseScreen extends ScrollableScreen {

    /**
     * Set to the activity in initFields; the dialog listeners build their MessageDialogs from it.
     */
    Context context;
    /**
     * Category modules keyed as "templateId,moduleId". It stays null until groupItems first runs
     * and is then reused for as long as this screen object lives.
     */
    private HashMap<String, ModuleRef> itemsByKey;
    ItemListBuilder listBuilder;
    ModuleQueries itemStore;

    /**
     * 0 means not started, 1 responding and 2 reporting; any other value builds nothing after the
     * list is cleared.
     */
    int state = 0;

    private AppConfig config;

    /**
     * Reads the keys "options0", "options1" and so on, up to the key count of the "options"
     * object. For example, keys options0 and options2 make the lookup of "options1" throw, so only
     * the options0 list comes back. Any exception ends parsing and returns the lists gathered so
     * far.
     */
    private ArrayList<ArrayList<Integer>> parseOptions(JSONObject teamMember) {
        ArrayList<ArrayList<Integer>> optionArray = new ArrayList<>();
        try {
            JSONObject objectArray = (JSONObject) teamMember.get("options");
            for (int i = 0; i < objectArray.length(); i++) {
                JSONArray options = objectArray.getJSONArray("options" + i);
                ArrayList<Integer> memberOptions = new ArrayList<>();
                for (int j = 0; j < options.length(); j++) {
                    memberOptions.add((Integer) options.get(j));
                }
                optionArray.add(memberOptions);
            }
        } catch (Exception e) {}
        return optionArray;
    }

    /**
     * Must run before anything touches listBuilder, config or context; populateLayout calls it
     * first.
     */
    private void initFields() {
        // The assignments below depend on this context, so it is set first.
        context = getActivity();
        config = AppConfig.getInstance(context);
        listBuilder = new ItemListBuilder(context, scrollContent);
        itemStore = new ModuleQueries();
    }

    /**
     * Clears the list first so each rebuild replaces the previous state's views instead of
     * appending to them.
     */
    private void buildStateLayout() {
        //Initialize view with: Crisis not started, Start/Team contacts, End
        listBuilder.clear();

        switch (state) {
            case 0:
                buildNotStarted();
                break;
            case 1:
                buildResponse();
                break;
            case 2:
                buildReport();
                break;
        }
    }

    /**
     * The button is this state's only way forward; RespondClickListener moves the screen to state
     * 1.
     */
    private void buildNotStarted() {
        listBuilder.beginSection();
        listBuilder.addTitle("Crisis response plan not in action", false, true);
        listBuilder.addText("The crisis response plan hasn't been started.\nDo you need to respond to a crisis?");
        listBuilder.addButton("Respond to Crisis", new RespondClickListener(this));
        listBuilder.endSection();
    }

    /**
     * Builds the tracked checklist list, then a "My Team" section from the stored team JSON, then
     * the End button.
     */
    private void buildResponse() {
        //Show item lists with status
        buildItemList(true);

        // Fetches the checklists of template 611 under module 1 of template 610. Their order
        // decides which of a member's option lists is paired with which checklist.
        ArrayList<ModuleRef> crisisRiskTemplateChildList = ModuleQueries.getChildModulesByTemplate(context, 610, 1, 611);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Any failure reading the stored team JSON skips the rest of the team section; the End
        // button below is outside this try and is still added.
        try {
            //Team contact info
            JSONArray memberArray = new JSONArray(DeviceUtils.getString(context, "_TeamRiskJSONKey"));

            listBuilder.beginSection();

            // The heading appears only when at least one member is stored.
            if (memberArray.length() > 0) {
                listBuilder.addHeading("My Team", true);
            }

            for (int i = 0; i < memberArray.length(); i++) {
                JSONObject teamMember = (JSONObject) memberArray.get(i);
                listBuilder.addTitle(teamMember.getString("name"), true, false);
                {
                    //ListItem for phone details
                    String phoneNum = teamMember.getString("phone");
                    // The listener keeps the number, so a tap dials it without reading it back
                    // from the view.
                    listBuilder.addAction(inflater, phoneNum, 110, "bi_7.png", new PhoneClickListener(this, phoneNum));
                }
                {
                    //ListItem for email details
                    String address = teamMember.getString("email");
                    listBuilder.addAction(inflater, address, 111, "bi_6.png", new EmailClickListener(this, address));
                }

                //Get selected options for this member
                ArrayList<ArrayList<Integer>> optionItems = parseOptions(teamMember);

                //For each module, list the options selected for this member
                int memberPos = 0;
                // memberPos pairs the n-th checklist with the member's n-th option list; a member
                // with fewer lists than there are checklists has no options for the others.
                for (ModuleRef riskChecklist : crisisRiskTemplateChildList) {
                    // Collects one line per selected sub-item of this checklist for this member.
                    StringBuilder itemName = new StringBuilder();
                    boolean first = true;
                    // Pads with an empty list so the get(memberPos) calls below stay in range;
                    // that checklist then gets only an empty text row.
                    if (memberPos >= optionItems.size()) {
                        optionItems.add(new ArrayList<Integer>());
                    }
                    //Get the child sub-items
                    riskChecklist.children = ModuleQueries.getChildModulesByTemplate(context, riskChecklist.getTemplateId(), riskChecklist.getModuleId(), 612);
                    //Aggregate the selected subitems
                    for (int option = 0; option < optionItems.get(memberPos).size(); option++) {
                        // The checklist title is printed on the first option only, so a checklist
                        // with no options for this member shows no title.
                        if (first) {
                            //print option section title
                            listBuilder.addTitle(config.getValue(riskChecklist, 1), false, false);
                            first = false;
                        }
                        // Stored option values are positions in the checklist's sub-item list, so
                        // reordering sub-items changes which ones are shown; one past its end is
                        // skipped.
                        if (optionItems.get(memberPos).get(option) >= riskChecklist.children.size()) {
                            continue;
                        }
                        ModuleRef subitem = riskChecklist.children.get(optionItems.get(memberPos).get(option));
                        itemName.append(config.getValue(subitem, 1));
                        // Adds a separator after every option but the last, by position. If the
                        // last option is skipped by the bound check, the text ends with a
                        // separator: options [0,5] over 3 sub-items give the first sub-item's text
                        // followed by a separator.
                        if (option < optionItems.get(memberPos).size() - 1) {
                            itemName.append(System.getProperty("line.separator"));
                        }
                    }
                    first = true;
                    // Added even when empty, so every checklist gets one text row per member.
                    listBuilder.addText(itemName.toString());
                    memberPos++;
                }

                // Puts spacing between members but not after the last one: 3 members get 2
                // spacings.
                if (i < memberArray.length() - 1) {
                    listBuilder.addSpacing(6);
                }
            }
            listBuilder.endSection();

        } catch (Exception e) {
        }
        listBuilder.beginSection();
        listBuilder.addButton("End Crisis Response", new EndCrisisClickListener(this));
        listBuilder.endSection();
    }

    /**
     * Uses the same grouped lists as state 1, but passes false so item status is not tracked.
     */
    private void buildReport() {
        listBuilder.beginSection();
        listBuilder.addTitle("Post Crisis Report", false, true);
        listBuilder.addSeparator();
        listBuilder.endSection();

        //Show item lists
        buildItemList(false);

        listBuilder.beginSection();
        listBuilder.addTitle("Email Report", true, true);
        // The report JSON is built when the button is tapped, not when this layout is built.
        listBuilder.addButton("Send Email", new ExportReportClickListener(this));
        listBuilder.addSeparator();
        listBuilder.endSection();

        listBuilder.beginSection();
        listBuilder.addButton("Finish Post Crisis Report", new CloseReportClickListener(this));
        listBuilder.endSection();
    }

    /**
     * Groups the items of template 602 by their parent module, then groups those parents by their own parent module.
     */
    private void groupItems() {
        //Retrieve all items of template 602
        ArrayList<ModuleRef> moduleList = ItemQueries.getItemsForTemplate(getContext(), 602);

        // Parents are keyed by "templateId,moduleId", so separate ModuleRef lookups for the same
        // module land in one group. For example, items a and b under parent (603,4) give one entry
        // "603,4" with children [a, b].
        HashMap<String, ModuleRef> queuesByItemParent = new HashMap<>();

        //Group items by their parent
        for (ModuleRef listItem : moduleList) {
            //Retrieve parent module of the item
            ModuleRef parent = ModuleQueries.getParentModule(getContext(), listItem);

            //If parent not already added to the queue, add to queue, else add to existing queue entry's child array
            if (!queuesByItemParent.containsKey(String.format(Locale.ENGLISH, "%d,%d", parent.getTemplateId(), parent.getModuleId()))) {
                queuesByItemParent.put(String.format(Locale.ENGLISH, "%d,%d", parent.getTemplateId(), parent.getModuleId()), parent);
                // The first parent instance stored is the one whose children grow; later lookups
                // of the same parent are used only for their key.
                parent.children = new ArrayList<>();
                parent.children.add(listItem);
            } else {
                queuesByItemParent.get(String.format(Locale.ENGLISH, "%d,%d", parent.getTemplateId(), parent.getModuleId()))
                        .children.add(listItem);
            }
        }

        //Group the parents by their own parent
        HashMap<String, ModuleRef> sectionQueues = new HashMap<>();

        // The second pass groups the item parents (sections) under their own parents (categories),
        // using the same key format.
        for (String key : queuesByItemParent.keySet()) {
            //Get each section as a listItem and get its parent
            ModuleRef listItem = queuesByItemParent.get(key);
            ModuleRef parentSection = ModuleQueries.getParentModule(getContext(), listItem);

            if (!sectionQueues.containsKey(String.format(Locale.ENGLISH, "%d,%d", parentSection.getTemplateId(), parentSection.getModuleId()))) {
                sectionQueues.put(String.format(Locale.ENGLISH, "%d,%d", parentSection.getTemplateId(), parentSection.getModuleId()), parentSection);
                parentSection.children = new ArrayList<>();
                parentSection.children.add(listItem);
            } else {
                sectionQueues.get(String.format(Locale.ENGLISH, "%d,%d", parentSection.getTemplateId(), parentSection.getModuleId())).children.add(listItem);
            }
        }

        // Categories come from a HashMap, so they appear in hash order; only their children are
        // sorted.
        this.itemsByKey = sectionQueues;
        //Sort the children of each category
        sortGroups();
    }

    /**
     * Sorts the children of each category with SortOrderComparator.
     */
    private void sortGroups() {
        // Sorts the sections inside each category; the items inside each section keep their query
        // order.
        for (ModuleRef queue : itemsByKey.values()) {
            Collections.sort(queue.children, new SortOrderComparator(this));
        }
    }

    /**
     * Walks the cached grouping, so itemsByKey must already be set; buildReport runs buildItemList
     * before the export button exists. Each sub-item line is its text, a newline, then "1" if
     * visited and "0" if not.
     */
    final JSONObject createReport() {
        AppConfig config = AppConfig.getInstance(getContext());
        ReportBuilder reportBuilder = new ReportBuilder(getContext());

        try {
            reportBuilder.setFileName("post-crisis-report.pdf");
            reportBuilder.addLine("Post Crisis Report for " + config.getValue(2, 1, 1), 0);
            reportBuilder.addLine("", 4);

            for (ModuleRef category : itemsByKey.values()) {
                reportBuilder.addLine("", 3);
                reportBuilder.addLine(config.getValue(category, 1), 2);
                reportBuilder.addLine("", 6);
                for (ModuleRef item : category.children) {
                    reportBuilder.addLine("", 8);
                    reportBuilder.addLine(config.getValue(item, 1), 7);
                    for (ModuleRef subitem : item.children) {
                        String checked = "0";
                        if (ModuleStatusManager.getStatus(getContext(), subitem).visited) {
                            checked = "1";
                        }
                        reportBuilder.addLine(config.getValue(subitem, 1) + "\n" + checked, 8);
                    }
                }

                // Categories of template 605 also carry the go-pack location and last-update text,
                // read from device storage under the config key prefix.
                if (category.getTemplateId() == 605) { //Handle go pack location/last update for Templates ID 605
                    reportBuilder.addLine("", 8);
                    reportBuilder.addLine("Your go pack location: " + DeviceUtils.getString(getContext(), this.config.keyPrefix + "_GoPackLoc"), 8);
                    reportBuilder.addLine("Your go pack last updated: " + DeviceUtils.getString(getContext(), this.config.keyPrefix + "_GoPackUpdate"), 8);
                    reportBuilder.addLine("", 8);
                }
            }

            return reportBuilder.build();

        } catch (JSONException e) {
            // On a JSONException the caller gets null instead of a report.
            return null;
        }

    }

    /**
     * Stores the state before rebuilding, so populateLayout restores the same state when the
     * screen is opened again.
     */
    void handleAction(int action) {
        this.state = action;
        DeviceUtils.putInt(context, "_CrisisState", action);

        buildStateLayout();
    }

    /**
     * Groups items lazily on first use. trackStatus is passed through to each module item row.
     */
    private void buildItemList(boolean trackStatus) {

        if (itemsByKey == null) {
            groupItems();
        }

        AppConfig prefs = AppConfig.getInstance(getContext());
        listBuilder.beginSection();

        for (ModuleRef category : itemsByKey.values()) {
            listBuilder.addHeading(prefs.getValue(category, 1), true);

            for (ModuleRef section : category.children) {
                //Print section title
                listBuilder.addTitle(prefs.getValue(section, 1), true, true);

                for (ModuleRef item : section.children) {
                    //Print item
                    listBuilder.addModuleItem(item, false, trackStatus);
                }
            }

            // The same go-pack details that createReport writes, shown under template 605
            // categories.
            if (category.getTemplateId() == 605) { //Handle go pack location/last update for Templates ID 605
                listBuilder.addTitle("My go pack can be found at:", false , true);
                listBuilder.addText(DeviceUtils.getString(getContext(), config.keyPrefix + "_GoPackLoc"));

                listBuilder.addTitle("My go pack was last updated:", false , true);
                listBuilder.addText(DeviceUtils.getString(getContext(), config.keyPrefix + "_GoPackUpdate"));
            }
        }
        listBuilder.endSection();

    }

    @Override
    public void populateLayout(RelativeLayout layout) {
        super.populateLayout(layout);

        // Must run before the state is read, because readInt uses the context that initFields
        // sets.
        initFields();

        state = DeviceUtils.readInt(context, "_CrisisState");

        buildStateLayout();

        // Shows the default empty view only when the builder added nothing and no view is cached
        // under 550.
        if (listBuilder.empty && getCachedView(550) == null) {
            showDefaultEmpty(layout);
        }

        // The entry animation is applied once, then the flag is cleared so later rebuilds do not
        // animate.
        if (animateEntry) {
            scrollContent.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),
                    R.anim.table_layout));
            animateEntry = false;
        }
    }
}

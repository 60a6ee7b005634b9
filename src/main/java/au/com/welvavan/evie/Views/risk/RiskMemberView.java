/*
 * Builds an editable card for one team member: text inputs for name, phone and email, then one
 * option row per ModuleRef, each summarising the chosen children of that module. Text edits flow
 * back into the name, phone and email fields through InputTextWatcher. Choices made in the dialog
 * opened by showOptionsDialog flow back through MenuSelectionCallback, which updates the row's
 * MenuItemHolder and calls refreshOptionText. Rows keep the order of the riskMembers list, so
 * index i of menuItems, of getOptions and of the constructor's selectedOpts all refer to the same
 * module. Callers attach header and save listeners after construction.
 */
package au.com.welvavan.evie.Views.risk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Views.SelectListDialog;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;
import java.util.UUID;

public class RiskMemberView extends LinearLayout {

    public ImageView headerImage;
    public TextView headerDescText;
    public EditText nameInput, phoneInput, emailInput;
    public ArrayList<MenuItemHolder> menuItems;

    private Context context;
    private int spacingLarge,spacingSmall, primaryColor;
    private AppConfig theme;
    private View.OnClickListener headerClickListener,saveClickListener;
    private UUID memberId;
    /**
     * Size in dp for the small labels, converted to pixels with DeviceUtils.dpToPx at each use.
     */
    private final int smallTextSize = 6;
    private boolean isNewMember = false;
    /**
     * Package-visible so that InputTextWatcher can write each edit straight into them; the setters
     * below also push values into the inputs.
     */
    String name,phone,email;
    private ArrayList<ModuleRef> riskMembers;

    LinearLayout nameLayout,phoneLayout,emailLayout;
    RelativeLayout saveContainer;

    /**
     * Restores a saved member. The fields are set before init so that bindViews can seed the
     * inputs from them. memberID must be a UUID string, or UUID.fromString throws
     * IllegalArgumentException.
     */
    public RiskMemberView(Context context, String name, String phone, String email, String memberID, ArrayList<ArrayList<Integer>> selectedOpts, ArrayList<ModuleRef> riskMembers){
       super(context);
       this.riskMembers = riskMembers;
       this.context = context;
       this.name = name;
       this.phone = phone;
       this.email = email;
       memberId = UUID.fromString(memberID);

       init(context);

       // Applies saved choices row by row after init has built the rows. selectedOpts may be
       // shorter than riskMembers but not longer, or menuItems.get throws. Each row takes the
       // given list itself, not a copy, so later changes reach the caller's list.
       for(int i = 0; i < selectedOpts.size(); i++){
           ArrayList<Integer> selOpts = selectedOpts.get(i);
           MenuItemHolder menuItem = menuItems.get(i);
           menuItem.selectedOptions = selOpts;
           refreshOptionText(menuItem);
       }
    }

    /**
     * Creates a blank member with a fresh random id; context is stored by init.
     */
    public RiskMemberView(Context context, ArrayList<ModuleRef> riskMembers){
        super(context);
        this.riskMembers = riskMembers;

        // initNewMember runs first to mark the member as new and set the id; the menuItems list it
        // creates is replaced in init.
        initNewMember();
        init(context);
    }

    /**
     * Order matters here. The theme, spacing and primary colour must be set before bindViews and
     * addOptionRow read them, and the layout must be inflated into this view before any
     * findViewById call.
     */
    private void init(Context context){
        theme = AppConfig.getInstance(context);
        menuItems = new ArrayList<>();
        this.context = context;
        spacingLarge = DeviceUtils.dpToPx(16,context);
        spacingSmall = DeviceUtils.dpToPx(8, context);
        primaryColor = theme.getColor(11);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.risk_member_form_layout, this, true);

        ViewGroup linesGroup = (ViewGroup)findViewById(R.id.risk_form_container);
        bindViews();

        for(ModuleRef riskMember: riskMembers){
            addOptionRow(inflater, riskMember, linesGroup);
        }

        // Update menu items
        for(MenuItemHolder mi: menuItems){
            // Gives rows with no choice yet the placeholder text; the restoring constructor
            // refreshes its rows again once the saved choices are applied.
            refreshOptionText(mi);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void addOptionRow(LayoutInflater inflater, ModuleRef riskMember, ViewGroup linesGroup){
        int topMargin = spacingSmall;
        int bottomMargin = spacingSmall;

        // Inflated without a parent, so the row gets explicit layout params here and is attached
        // to linesGroup only at the end.
        View view = inflater.inflate(R.layout.risk_select_list_layout, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, topMargin, 0, bottomMargin);
        view.setLayoutParams(layoutParams);
        TextView title = (TextView)view.findViewById(R.id.selectListTitle);
        TextView buttonDesc = (TextView)view.findViewById(R.id.selectListBtnDesc);
        TextView optionText = (TextView)view.findViewById(R.id.riskOptionSelection);
        ImageButton button = (ImageButton)view.findViewById(R.id.selectListImgBtn);
        button.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        title.setText(theme.getValue(riskMember, 1));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.bodyTextTitle));
        title.setTextColor(primaryColor);
        buttonDesc.setText("Edit");
        buttonDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(smallTextSize,context));
        buttonDesc.setTextColor(primaryColor);

        LayoutParams optionParms= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Indents the summary text by twice the large spacing on the left, 32 dp, against 16 dp on
        // the right.
        optionParms.setMargins((spacingLarge*2), spacingSmall,spacingLarge,0);
        optionText.setTypeface(null, Typeface.ITALIC);
        optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(smallTextSize, context));
        optionText.setLayoutParams(optionParms);

        // The holder is added to menuItems in the same order as riskMembers, which keeps row
        // indices aligned with getOptions and the restoring constructor.
        MenuItemHolder menuHolder = new MenuItemHolder(this, riskMember, optionText, button);
        menuItems.add(menuHolder);

        buttonDesc.setOnClickListener(new EditClickListener(this, menuHolder));
        button.setOnClickListener(new OptionButtonClickListener(this, menuHolder));

        linesGroup.addView(view);
    }

    // Utility method to refresh text of the option display
    void refreshOptionText(MenuItemHolder menuItem){
        // With no selection the row shows a placeholder. Otherwise each selected index is looked
        // up in the module's children and the labels are joined by the line separator. For
        // example, selections [2, 0] give child 2's label, a line break, then child 0's label. An
        // index outside children throws.
        if(menuItem.selectedOptions.size() == 0 || menuItem.selectedOptions.isEmpty()){
            menuItem.optionText.setText("Select an item");
        }
        else{
            StringBuilder buffer = new StringBuilder();

            int size = menuItem.selectedOptions.size();
            for(int i =0; i<size; i++){
                buffer.append(theme.getValue(menuItem.riskMember.children.get(menuItem.selectedOptions.get(i)), 1));
                if(i < size -1)
                    buffer.append(System.getProperty("line.separator"));
            }
            menuItem.optionText.setText(buffer);
        }
    }

    /**
     * Only reached from the blank-member constructor, before init runs.
     */
    private void initNewMember(){
        this.isNewMember = true;
        memberId = UUID.randomUUID();
        menuItems = new ArrayList<>();
    }

    private void bindViews(){
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(spacingLarge, spacingSmall,  spacingLarge, spacingSmall);
        setLayoutParams(layoutParams);

        //region Title
        LinearLayout headerTitleLayout = (LinearLayout)findViewById(R.id.formTitleBar);
        headerTitleLayout.setBackgroundColor(primaryColor);

        TextView title = (TextView)headerTitleLayout.findViewById(R.id.headerTitleTxtView);
        title.setText("Team Member");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.bodyTextTitle));

        TextView headerDescText = (TextView)headerTitleLayout.findViewById(R.id.headerBtnDescripTxt);
        headerDescText.setText("Remove");
        headerDescText.setTextColor(Color.WHITE);
        headerDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(smallTextSize, context));

        headerImage = (ImageView)headerTitleLayout.findViewById(R.id.headerImgBtn);
        headerImage.setBackgroundColor(Color.TRANSPARENT);
        headerImage.setClickable(true);
        // The field is assigned the same view that the local above styles, so
        // setHeaderClickListener can reach the Remove label.
        this.headerDescText = (TextView)headerTitleLayout.findViewById(R.id.headerBtnDescripTxt);
        //endregion

        LayoutParams optionParms= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        optionParms.setMargins(0, spacingSmall,0,spacingSmall);

        this.nameLayout = (LinearLayout) this.findViewById(R.id.nameInputLayout);
        this.phoneLayout = (LinearLayout) this.findViewById(R.id.phoneInputLayout);
        this.emailLayout = (LinearLayout) this.findViewById(R.id.emailInputLayout);
        saveContainer = (RelativeLayout) this.findViewById(R.id.risk_form_save_container);

        this.nameInput = (EditText)this.nameLayout.findViewById(R.id.inputValueName);
        this.phoneInput = (EditText)this.phoneLayout.findViewById(R.id.inputValuePhone);
        this.emailInput = (EditText)this.emailLayout.findViewById(R.id.inputValueEmail);

        // Watchers are attached before the inputs are seeded below, so the seeding itself runs
        // through afterTextChanged and writes the values back into name, phone and email.
        this.nameInput.addTextChangedListener(new InputTextWatcher(this, this.nameInput));
        this.phoneInput.addTextChangedListener(new InputTextWatcher(this, this.phoneInput));
        this.emailInput.addTextChangedListener(new InputTextWatcher(this, this.emailInput));

        this.nameInput.setHint("Enter Name");
        this.phoneInput.setHint("Enter Phone");
        this.emailInput.setHint("Enter Email");

        this.nameInput.setText(this.name);
        this.phoneInput.setText(this.phone);
        this.emailInput.setText(this.email);
    }

    public void hideEmailLayout(){
        // GONE removes the email row from the layout rather than leaving a blank gap.
        if(emailLayout != null)
            emailLayout.setVisibility(GONE);
    }

    public void setHeaderClickListener(View.OnClickListener onClickListener){
        // A null listener is ignored and leaves any earlier one in place; otherwise the image and
        // the Remove label both get the same listener.
        if(onClickListener == null)
            return;

        headerClickListener = onClickListener;
        if(headerImage != null)
            headerImage.setOnClickListener(headerClickListener);
        if(headerDescText != null)
            headerDescText.setOnClickListener(headerClickListener);
    }

    public void showOptionsDialog(MenuItemHolder menuItem){
        // The dialog receives the row's current selection list and the callback that overwrites it
        // with the new choice.
        SelectListDialog menu = new SelectListDialog(context, menuItem.riskMember.children, menuItem.selectedOptions, new MenuSelectionCallback(this, menuItem));
        menu.setMode(1, 0);
        menu.show();
    }

    public void hideSaveButton(){
        if(saveContainer != null) saveContainer.setVisibility(View.GONE);
    }

    public void setSaveClickListener(View.OnClickListener onClickListener){
        // Unlike setHeaderClickListener, null is stored and passed on, which removes the
        // container's click listener.
        saveClickListener = onClickListener;
        if(saveContainer != null)
            saveContainer.setOnClickListener(saveClickListener);
    }

    //region Getters and Setters
    public String getEmail() {
        return email;
    }

    public String getMemberID(){
        // A fresh random UUID for new members, or the one given to the restoring constructor or to
        // setUUID.
        return memberId.toString();
    }

    public ArrayList<MenuItemHolder> getMenuHolder(){
        return menuItems;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ArrayList<Integer>> getOptions(){
        // Selected options of each menu item, in row order
        ArrayList<ArrayList<Integer>> selOpts = new ArrayList<>();
        for(int i =0; i < menuItems.size(); i++){
            MenuItemHolder mi = menuItems.get(i);
            // Adds each row's live list, not a copy, so later choices made in the dialog also show
            // up in a list returned earlier.
            selOpts.add(mi.selectedOptions);
        }
        return selOpts;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
        // Setting the input text fires its InputTextWatcher, which stores the same value again.
        this.emailInput.setText(email);
    }

    public void setName(String name) {
        this.name = name;
        this.nameInput.setText(name);
    }

    public void setPhone(String phone) {
        this.phone = phone;
        this.phoneInput.setText(this.phone);
    }

    /**
     * Replaces the id without changing isNewMember; a string that is not a UUID throws
     * IllegalArgumentException.
     */
    public void setUUID(String id){ memberId = UUID.fromString(id);}
    //endregion
}

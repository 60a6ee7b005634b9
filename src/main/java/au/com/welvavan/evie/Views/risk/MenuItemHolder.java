/*
 * Holds the state of one option row of a RiskMemberView: the module whose children it offers, the
 * row's summary text and button views, and the chosen child indices, which start empty.
 */
package au.com.welvavan.evie.Views.risk;

import android.widget.ImageButton;
import android.widget.TextView;

import au.com.welvavan.evie.Models.layout.ModuleRef;

import java.util.ArrayList;

public class MenuItemHolder {

    final RiskMemberView owner;
    ModuleRef riskMember;
    ArrayList<Integer> selectedOptions;
    TextView optionText;
    public ImageButton optionButton;

    public MenuItemHolder(RiskMemberView owner, ModuleRef riskMember, TextView optionText, ImageButton optionButton){
        this.owner = owner;
        this.riskMember = riskMember;
        this.optionText = optionText;
        this.optionButton = optionButton;
        selectedOptions = new ArrayList<>();
    }
}

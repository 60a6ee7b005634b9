/*
 * Copies each edit of one of the form's three text inputs back into the owning RiskMemberView, so
 * that view's name, phone and email fields follow what the user types. The watched view's id
 * decides which field is written. The before and during callbacks do nothing.
 */
package au.com.welvavan.evie.Views.risk;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import au.gov.qld.qfes.cgesdeploy.R;

class InputTextWatcher implements TextWatcher {

    final RiskMemberView owner;
    private View view;

    InputTextWatcher(RiskMemberView owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {

        String value = s.toString();
        // An id that matches none of the three cases leaves the owner unchanged.
        switch (view.getId()){

            case R.id.inputValueName:
                owner.name = value;
                break;

            case R.id.inputValuePhone:

                owner.phone = value;
                break;

            case R.id.inputValueEmail:
                owner.email= value;
                break;
        }
    }
}

package au.com.welvavan.evie.Core.contacts;

import android.view.View;
import android.widget.EditText;

import au.com.welvavan.evie.Models.j.CachedSetting;

/**
 * Stores the text of the EditText in a setting when its focus changes
 */
class EditTextFocusListener implements View.OnFocusChangeListener {

    final GoPackFragment fragment;
    final CachedSetting setting;

    EditTextFocusListener(GoPackFragment fragment, CachedSetting setting) {
        this.fragment = fragment;
        this.setting = setting;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only valid on EditText views; any other view throws a ClassCastException.
        EditText field = (EditText) v;
        setting.setValue(field.getText().toString());
    }
}

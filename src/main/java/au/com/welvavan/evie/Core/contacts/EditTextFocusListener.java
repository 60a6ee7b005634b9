package au.com.welvavan.evie.Core.contacts;

import android.view.View;
import android.widget.EditText;

import au.com.welvavan.evie.Models.j.CachedSetting;

/**
 * Stores the text of the EditText in a setting when its focus changes
 */
class EditTextFocusListener implements View.OnFocusChangeListener {

    final GoPackFragment GOPACK;
    final CachedSetting go_pack_loc;

    EditTextFocusListener(GoPackFragment fragment, CachedSetting go_pack_loc) {
        this.GOPACK = fragment;
        this.go_pack_loc = go_pack_loc;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only valid on EditText views; any other view throws a ClassCastException.
        EditText go_pack_location = (EditText) v;
        go_pack_loc.setValue(go_pack_location.getText().toString());
    }
}

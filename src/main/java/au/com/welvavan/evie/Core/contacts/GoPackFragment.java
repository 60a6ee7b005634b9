package au.com.welvavan.evie.Core.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.j.CachedSetting;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * The go pack page (the template-605 category): where the go pack is kept and when it was last
 * updated, each stored for the project when its field loses focus; the crisis response plan
 * shows both.
 */
public class GoPackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.go_pack, container, false);
        // The keys are prefixed with AppConfig's keyPrefix, e.g. "<prefix>_GoPackLoc", so values
        // stored under another prefix are not shown.
        String keyPrefix = AppConfig.getInstance(getActivity()).keyPrefix;
        bind((EditText) v.findViewById(R.id.go_pack_location), new CachedSetting(getActivity(), getString(R.string.go_pack_location), keyPrefix + "_GoPackLoc"));
        bind((EditText) v.findViewById(R.id.go_pack_updated), new CachedSetting(getActivity(), getString(R.string.go_pack_updated), keyPrefix + "_GoPackUpdate"));
        return v;
    }

    private void bind(EditText field, CachedSetting setting) {
        // The field starts with the stored value; edits are stored through the same setting when
        // focus leaves.
        field.setText(setting.getValue());
        field.setOnFocusChangeListener(new EditTextFocusListener(this, setting));
    }
}

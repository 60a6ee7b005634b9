/*
 * Pairs a label with a string setting kept in device storage. The value is read once in the
 * constructor. Each setValue call updates the in-memory copy and writes it back under the same
 * key.
 */
package au.com.welvavan.evie.Models.j;

import android.content.Context;

import au.com.welvavan.evie.Models.DeviceUtils;

public class CachedSetting {
	private String label;
	private String value;
	private String prefKey;
	private Context context;

    /**
     * Leaves the context, label, key and value all null.
     */
    public CachedSetting() { }

	public CachedSetting(Context context, String label, String prefKey) {
		this.context = context;
		this.label = label;
		this.prefKey = prefKey;
		this.value = DeviceUtils.getString(context, this.prefKey);
	}

	public String getLabel() {
		return this.label;
	}

	public void setValue(String value) {
		this.value = value;
		DeviceUtils.saveString(this.context, this.prefKey, this.value);
	}

	public String getValue() {
		return this.value;
	}

}

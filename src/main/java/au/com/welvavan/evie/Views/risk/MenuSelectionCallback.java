/*
 * Receives the choices made in a selection dialog for one option row, copies the chosen indices
 * into that row's holder and asks the view to redraw the row's summary text.
 */
package au.com.welvavan.evie.Views.risk;

import au.com.welvavan.evie.Views.SelectionCallback;

import java.util.List;

class MenuSelectionCallback implements SelectionCallback {

    final RiskMemberView owner;
    final MenuItemHolder menuItem;

    MenuSelectionCallback(RiskMemberView owner, MenuItemHolder menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public void onValueSelected(String value) {

    }

    @Override
    public void onOptionsSelected(List<Integer> options) {

        // Filling the existing list in place keeps any list held elsewhere, such as one returned
        // by getOptions, in step with the new choice.
        menuItem.selectedOptions.clear();
        for(Integer opt: options)
            menuItem.selectedOptions.add(opt);

        owner.refreshOptionText(menuItem);
    }
}

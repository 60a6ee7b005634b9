package au.com.welvavan.evie.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * How the pages of one template are laid out, as the project's data defines it.
 */
public class ModuleTemplate {

    /**
     * Template id; ModuleScreen builds its page from this template.
     */
    public int id;
    public int type;
    public int parentId;
    /**
     * ModuleScreen adds one section per item, in this list's order.
     */
    public List<TemplateItem> items = new ArrayList<>();
    public boolean hasSponsor;
    public int calendarFlag;
    public int bookmarkFlag;
}

/*
 * Holds a template and module id pair with an optional list of child refs, and decides whether a
 * module needs a content update.
 */
package au.com.welvavan.evie.Models.layout;

import android.content.Context;

import au.com.welvavan.evie.Models.AppConfig;

import java.util.ArrayList;

public class ModuleRef implements ModuleIdentity {
  /**
   * Public and never assigned here, so it stays null until a caller sets it.
   */
  public ArrayList<ModuleRef> children;
  private int templateId;
  private int moduleId;
  
  /**
   * Argument order is module id first, then template id, which is the reverse of the getters'
   * order in the interface.
   */
  public ModuleRef(int moduleId, int templateId) {
    this.templateId = templateId;
    this.moduleId = moduleId;
  }

  @Override
  public int getTemplateId() { return this.templateId; };
  @Override
  public int getModuleId() { return this.moduleId; };

  /**
   * Returns true only when the template id is one of four listed ids, its matching config switch
   * is enabled, and ModuleQueries reports no flag 8.
   */
  public static boolean isUpdateRequired(Context context, ModuleIdentity r) {
    boolean update = false;
    AppConfig config = AppConfig.getInstance(context);

    int templateId = r.getTemplateId();
    if ((templateId == 22 && config.isEnabled(220, 1, 10)) ||
        (templateId == 26 && config.isEnabled(220, 1, 11)) ||
        (templateId == 86 && config.isEnabled(220, 1, 12)) ||
        (templateId == 171 && config.isEnabled(220, 1, 13))) {
      if (!ModuleQueries.hasModuleFlag(context, r, 8))
        update = true;
    }

    return update;
  }
}

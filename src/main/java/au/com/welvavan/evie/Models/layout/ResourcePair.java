/*
 * Pairs two module refs; the second can be resolved from config values stored against the first.
 */
package au.com.welvavan.evie.Models.layout;

import au.com.welvavan.evie.Models.AppConfig;

public class ResourcePair {
  public ModuleRef first;
  public ModuleRef second;

  public ResourcePair(ModuleRef r1, ModuleRef r2) {
    this.first = r1;
    this.second = r2;
  }

  /**
   * first must be non-null; config key 132 supplies the second ref's module id and key 131 its
   * template id.
   */
  public ResourcePair(ModuleRef r1, AppConfig config) {
    this.first = r1;
    this.second = new ModuleRef(config.getIntValue(first.getTemplateId(), first.getModuleId(), 132), config.getIntValue(first.getTemplateId(), first.getModuleId(), 131));
  }
}

/*
 * Exposes the template and module ids that config lookups and update checks use.
 */
package au.com.welvavan.evie.Models.layout;

public interface ModuleIdentity {
  int getTemplateId();
  int getModuleId();
}

/*
 * For each module ref, reads a JSON list of SQL statements from a local .eel file and appends
 * delete statements for the modules in a config delete list. It runs these on a background thread,
 * then calls onUpdateComplete on the main thread. Hashes of the file and the delete list are saved
 * only after a successful run, so unchanged inputs are skipped next time. Any successful run
 * resets AppConfig so that later reads see the new data.
 */
package au.com.welvavan.evie.Models.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DatabaseSync;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.HashUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public abstract class TemplateUpdateTask extends AsyncTask<Void, Void, Void> {
  private Context context;
  private ArrayList<ModuleRef> refs;
  private HashMap<String, String> params;

  public abstract void onUpdateComplete();

  public TemplateUpdateTask(Context context, ArrayList<ModuleRef> refs, HashMap<String, String> params) {
    super();
    this.context = context;
    this.refs = refs;
    this.params = params;
  }

  /**
   * A failure for one ref is caught inside the loop, so the remaining refs still get processed.
   */
  protected Void runUpdates(Void ... params) {
    String edif = DeviceUtils.getKeyPrefix(context);
    boolean commit = false;
    for (ModuleRef r : refs) {
      try {
        // Config key 190 gives the file key and key 191 the newline-separated delete list.
        String fileKey = AppConfig.getInstance(context).getValue(r.getTemplateId(), r.getModuleId(), 190);
        String deleteListKey = AppConfig.getInstance(context).getValue(r.getTemplateId(), r.getModuleId(), 191);

        if (DeviceUtils.hasValue(fileKey)) {
          // Example: file key "base" opens "base.eel".
          String fileName = String.format(Locale.ENGLISH, "%s.eel", fileKey);
          File eel = DeviceUtils.getFile(context, fileName);
          if (eel != null && eel.exists()) {
            boolean updateRequired = false;

            // Only re-apply when the file or the delete list changed since the last successful run
            String eelFile = DeviceUtils.getString(context, CacheKeys.eelKey(edif, fileKey));
            String edFile = DeviceUtils.getString(context, CacheKeys.edKey(edif, fileKey));
            String eelHash = HashUtil.hashFile(eel);
            String edHash = HashUtil.hash(deleteListKey);

            // Compares hashes case-insensitively; a change in either the file hash or the
            // delete-list hash triggers re-application.
            if (!eelFile.equalsIgnoreCase(eelHash))
              updateRequired = true;
            else if (!edFile.equalsIgnoreCase(edHash))
              updateRequired = true;

            if (updateRequired) {
              FileInputStream inputStream = new FileInputStream(eel);
              byte[] buffer = new byte[inputStream.available()];
              inputStream.read(buffer);
              inputStream.close();

              // The file must be a JSON array of strings, one statement each, otherwise JSONArray
              // throws and this ref is skipped.
              String json = new String(buffer, "UTF-8");
              JSONArray jsonArray = new JSONArray(json);
              ArrayList<String> statements = new ArrayList<>();
              for (int i=0; i<jsonArray.length(); i++) {
                statements.add(jsonArray.getString(i));
              }

              // Each line of the delete list is "templateId,moduleId"
              if (!TextUtils.isEmpty(deleteListKey)) {
                // Example: "3,10\n4,12" adds deletes for template 3/module 10 and template
                // 4/module 12; lines without exactly two comma parts are ignored, and non-numeric
                // parts are dropped by the catch.
                String[] parts = deleteListKey.split("\\r?\\n");
                for (String s : parts) {
                  String[] moduleRef = s.split(",");
                  if (moduleRef.length == 2) {
                    try {
                      int templateId = Integer.parseInt(moduleRef[0]);
                      int moduleId = Integer.parseInt(moduleRef[1]);

                      addDeleteStatements(statements, templateId, moduleId);
                    } catch(Exception ex) {

                    }
                  }
                }
              }

              // Delete statements run after the file's statements because they are appended last;
              // if execution fails, no hashes are saved, so the next run tries again.
              boolean success = DatabaseSync.executeStatements(context, statements);
              if (success) {
                commit = true;
                DeviceUtils.saveString(context, CacheKeys.eelKey(edif, fileKey), eelHash);
                DeviceUtils.saveString(context, CacheKeys.edKey(edif, fileKey), edHash);
              }
            }
          }
        }
      } catch(Exception e) {

      }
    }

    // The reset happens once after all refs, and only if at least one ref committed.
    if (commit) {
      AppConfig.reset();
    }

    return null;
  }

  /**
   * Appends six deletes that clear the module's rows across the resource tables, including
   * multilinks where it is either parent or child.
   */
  protected void addDeleteStatements(ArrayList<String> statements, int templateId, int moduleId) {
    statements.add(String.format(Locale.ENGLISH, "DELETE FROM res_string WHERE module_template_id = %d AND module_id = %d", templateId, moduleId));
    statements.add(String.format(Locale.ENGLISH, "DELETE FROM res_module WHERE template_id = %d AND module_id = %d", templateId, moduleId));
    statements.add(String.format(Locale.ENGLISH, "DELETE FROM res_image WHERE template_id = %d AND module_id = %d", templateId, moduleId));
    statements.add(String.format(Locale.ENGLISH, "DELETE FROM res_link WHERE module_template_id = %d AND module_id = %d", templateId, moduleId));
    statements.add(String.format(Locale.ENGLISH, "DELETE FROM res_multilink WHERE parent_template_id = %d AND parent_module_id = %d", templateId, moduleId));
    statements.add(String.format(Locale.ENGLISH, "DELETE FROM res_multilink WHERE child_template_id = %d AND child_module_id = %d", templateId, moduleId));
  }

  @Override
  protected Void doInBackground(Void... params) {
    return runUpdates(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    // Runs on the main thread after runUpdates returns, whether or not any ref committed.
    this.onUpdateComplete();
  }
}

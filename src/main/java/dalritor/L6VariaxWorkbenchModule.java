/*
 * Hooks into a module lifecycle: InitModule logs a debug line and reports success, DestroyModule
 * does nothing, and the name and version getters return constants.
 */
package dalritor;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.IL6Module;

public class L6VariaxWorkbenchModule implements IL6Module {

  public L6VariaxWorkbenchModule() {
  }

  public boolean InitModule() {
    L6Dbg.pl("Variax Workbench module initialized!");
    return true;
  }

  public void DestroyModule() {
  }

  public String GetModuleName() {
    return "Variax Workbench";
  }

  public int GetModuleVersion() {
    return 0;
  }
}

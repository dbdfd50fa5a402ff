/*
 * Contract for a module that can be initialised, report its name and version, and be destroyed.
 */
package cmn.l6java.utils;

public interface IL6Module
{
	public boolean InitModule();
	public String GetModuleName();
	public int GetModuleVersion();
	public void DestroyModule();
}

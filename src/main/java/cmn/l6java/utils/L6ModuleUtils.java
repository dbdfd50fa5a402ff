/*
 * Loads modules through a native call on a file path and keeps each one that loads in a shared
 * static list, which the getters expose by index. Unloading destroys the module and drops it from
 * that list.
 */
package cmn.l6java.utils;

import cmn.l6java.core.L6Dbg;

import java.io.File;
import java.util.Vector;

public class L6ModuleUtils
{
    private L6ModuleUtils()
    {
    }

    public static IL6Module LoadModule(File file)
    {
        L6Dbg.pl("Loading module '" + file.getName() + "'");

        // A null result is not listed and is passed back to the caller, who must check it.
        IL6Module new_module = (IL6Module) L6EmbeddedUtils.nativeLoadModule(null, file.getPath());
        if( new_module != null )
            g_loaded_modules.add(new_module);

        return new_module;
    }

    public static boolean UnloadModule(IL6Module module)
    {
		// The module is destroyed and taken out of the loaded list; the result tells whether it was listed.
		boolean removed = g_loaded_modules.remove(module);
		module.DestroyModule();
        return removed;
    }



	/**
	 * Returns the shared list itself, so changes a caller makes to it change the loaded-module
	 * registry.
	 */
	public static Vector GetLoadedModules()
	{
		return g_loaded_modules;
	}

	public static int GetNumLoadedModules()
	{
		return g_loaded_modules.size();
	}

	/**
	 * The index must lie in 0 to GetNumLoadedModules() - 1, or Vector.get throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static IL6Module GetLoadedModule(int i)
	{
		return (IL6Module) g_loaded_modules.get(i);
	}




    private static Vector g_loaded_modules = new Vector();

}

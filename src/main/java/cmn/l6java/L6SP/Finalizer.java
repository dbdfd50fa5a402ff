/*
 * Generates a Java source file of `int` constants from another class's fields, found by
 * reflection. The constructor does all the work: it writes a header, then one `public static final
 * int` line for each static, non-private `Integer`-valued field in `cls.getFields()`, then the
 * closing brace. The value is written as a zero-padded 8-digit hex literal. `main` expects exactly
 * three arguments: the input class name, the output directory and the output class name.
 */
package cmn.l6java.L6SP;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class Finalizer
{
	public Finalizer(Class cls, File dir, String name)
	{
		try {	
		Vector regnames = new Vector();
		
		// FileWriter replaces any existing file of the same name in dir.
		FileWriter fstr = new FileWriter(new File(dir, name + ".java"));

		fstr.write("// THIS FILE HAS BEEN AUTO-GENERATED FROM THE CLASS " +
			cls.getName() + ". DO NOT MODIFY\n");
			
		// write package name
		fstr.write("\n");
		String fullname = cls.getName();
		int lastdot = fullname.lastIndexOf('.');
		String pkgname = null;
		if(lastdot != -1) pkgname = fullname.substring(lastdot + 1);
		fstr.write("package " + cls.getPackage().getName() + ";\n");

		// write file header
		fstr.write("public class " + name + " {\n");
		
		String linestart = "\tpublic static final ";
		String strdeprecated = linestart;
		
		Field fields[] = cls.getFields();
		
		for(int i=0; i<fields.length; i++)
		{
			int mod = fields[i].getModifiers();
			
			// check if this mods register name is free
			String regname = fields[i].getName();
			// The first field seen with a name wins; a later field with the same name is skipped
			// and only reported as a conflict.
			boolean has_this_register_name = regnames.contains(regname);
			
			// deal with fields that are register definitions			
			if(Modifier.isStatic(mod) && !Modifier.isPrivate(mod) &&
				!has_this_register_name)
			{				
				try {
					// The null receiver works because only static fields reach here.
					Object val = fields[i].get(null);
					String ls = linestart;
					if(Modifier.isProtected(mod))
					{
						ls = strdeprecated;
					}
				
					// valStr holds the type name and typeStr holds the literal; a line is written
					// only when both are non-null, that is for Integer values.
					String valStr = TypeString(val);
					String typeStr = ValueString(val);
					if(valStr != null && typeStr != null)
					{
						// write line
						fstr.write(ls + valStr + " " + regname +
							" = " +
							typeStr + ";\n");
					}

					// The name is recorded even when nothing was written, so a later field with
					// that name is still treated as a conflict.
					regnames.add(regname);
				}
				catch(IllegalAccessException e) { System.out.println("IllegalAccessException (" + regname + ")");
					 }
			}
			else if(has_this_register_name)
			{
				// conflict
				System.out.println("Possible conflict: " + regname);
			}
		}
		
		// write file footer
		fstr.write("}");
		
		// clean up
		fstr.flush();
		fstr.close();

		} catch(IOException e) { e.printStackTrace(); }
	}
	
	private static String TypeString( Object o )
	{
		if(o instanceof Integer) return "int";
		
		return null;
	}
	
	private static String ValueString( Object o )
	{
		if(o instanceof Integer)
		{
			// zero-pad to 8 hex digits
			final String z = "00000000";
			// Worked example: 255 gives "ff", padded to "00000000ff", and the last 8 characters
			// give "0x000000ff"; -1 gives "ffffffff" and stays "0x" plus eight f's.
			String n = Integer.toHexString(((Integer)o).intValue());
			n = z + n;
			n = "0x" + n.substring(n.length()-8);
			return n;
		}
		
		return null;
	}
	
	public static void main(String[] args)
	{
		if(args.length != 3)
		{
			System.out.println("usage: Finalizer (input class name) (output path) (output class name)");
			return;
		}
		
		String inclassname = args[0];
		String outpath = args[1];
		String outclassname = args[2];
		
		try
		{
			Class cls = Class.forName(inclassname);
			new Finalizer(cls, new File(outpath), outclassname );
		}
		catch(ClassNotFoundException e) { e.printStackTrace(); }
	}
}

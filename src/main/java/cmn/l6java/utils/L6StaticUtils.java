package cmn.l6java.utils;

import cmn.l6java.core.IL6SafeCloneable;
import cmn.l6java.core.L6Buffer;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.io.L6FileUtils;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Miscellaneous static utility functions that don't really belong
 * in any other category
 *
 */
public class L6StaticUtils
 {
   public static boolean DEBUG_LIBRARY_LOAD=false;

  public static boolean SetOSLookandFeel()
   {
    try
     {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
     }
    catch (ClassNotFoundException e)
     { return false; }
    catch (InstantiationException e)
     { return false; }
    catch (IllegalAccessException e)
     { return false; }
    catch (UnsupportedLookAndFeelException e)
     { return false; }

    return true;
   }



  /** tries to register an application instance on the current machine.  This is just to prevent applications from being run more than once simultaneously.
      Locks out all other instance of applications that have called this function with the same app name.
      @param app_name the app's name to be used as the basis for the instance identifier
      @return true if registered successfully or if this method couldn't register the application, false if it probably is already running
        as another instance */
  public static boolean RegisterApp(String app_name)
   {
    try
     {
      // The lock is a fixed file name in the shared temp directory, so every process that passes
      // the same app_name checks the same file.
      File instance_check_file = new File(System.getProperty("java.io.tmpdir"),app_name+"_instance_check.tmp");
      if(instance_check_file.exists())
       { return false; /* already running */ }
      // The check and the create are two separate steps, so two instances started at nearly the
      // same moment can both see no file and both return true.
      instance_check_file.createNewFile();
      // The file is removed only on a normal JVM exit; after a crash it stays behind and later
      // calls return false until it is deleted by hand.
      instance_check_file.deleteOnExit();
      return true;
     }
    catch(IOException e)
     {
      L6Dbg.pl("App failed to register!");
      L6Dbg.ex(e,2);
      // An I/O failure counts as success so that a broken temp directory never keeps the
      // application from starting.
      return true; // return true so that everything should still continue normally
     }
   }

  /** call system.gc() a number of times to try to prompt the gc to run and clean up
      @param num_times number of times to call system.gc()
        (1 seemed to be enough in most cases */
  public static void GC()
   { GC(1); }

  public static void GC(int num_times)
   {
    for(int i=0;i<num_times;i++)
     { System.gc();}
   }

  static Class classLoaderClass;

  /** lists all classes loaded by the classloader and all of its parent classloaders
      @return a vector containing the class objects that have been loaded
        (be careful with calling getClass() on the objects! */
  public static Vector ListAllLoadedClasses(ClassLoader cl)
   {
     Vector classes = new Vector(128);
     while(cl!=null)
      {
       Class cl_cl;
       // Walks up from the loader's own class to java.lang.ClassLoader, the class that declares
       // the private "classes" field; if that class is never reached the walk ends at null and
       // this loader is skipped.
       for(cl_cl=cl.getClass();cl_cl!=(classLoaderClass==null?(classLoaderClass=class$("java.lang.ClassLoader")):classLoaderClass)&&cl_cl!=null;cl_cl=cl_cl.getSuperclass());
       if(cl_cl!=null)
        {
          try
           {
            // Reads a private field by reflection, so this depends on the runtime's ClassLoader
            // keeping a Vector named "classes"; a missing field is only printed and the next
            // parent loader is still visited.
            Field f=cl_cl.getDeclaredField("classes");
            if(f!=null) {
             f.setAccessible(true);
             classes.addAll((Vector)f.get(cl));
            }
           }
          catch(NoSuchFieldException e)
           { System.out.println(e); }
          catch(IllegalAccessException e)
           { System.out.println(e); }
         }
       // Parents are walked until null, so the result holds the classes of this loader first and
       // then those of each ancestor in turn.
       cl=cl.getParent();
      }
     return classes;
    }

  /** creates a temporary file.  the GetTempDir() method will be used to select the directory if not specified
      @param basename a short name describing the file (i.e. the name of the component or purpose of the file)
      @return the temp file on the current execution directory
      @return null on error */
  public static File CreateTempFile(String basename)
   {
    File temp_dir = GetTempDir();
    if(temp_dir==null)
     { return null; }
    File tf = new File(temp_dir,basename);
    L6Dbg.pl("Created temp file "+tf);
    return tf;
   }

  private static File m_session_temp_dir=null;

  /** sets a user-defined directory for the temp directory. must be called before using CreateTempFile
      @param temp_dir the directory that you want to use as the temp dir
      @param delete_temp_dir_on_exit ==true if the Run of this instance can delete the temp dir (software process should still delete on exit if possible */
  public static void SetTempDir(File temp_dir,boolean delete_temp_dir_on_exit)
   {
    m_session_temp_dir = temp_dir;
    if(m_session_temp_dir != null && !m_session_temp_dir.exists())
     { m_session_temp_dir.mkdirs(); }
    L6Dbg.pl("Set temp dir: "+m_session_temp_dir);
    if(delete_temp_dir_on_exit)
     { TempDirDeleteShutdownHook.AddShutdownHook(); }
    else if(TempDirDeleteShutdownHook.m_registered)
     {
      Runtime.getRuntime().removeShutdownHook(TempDirDeleteShutdownHook.g_tddsh_instance);
      TempDirDeleteShutdownHook.m_registered=false;
     }
   }

  /** gets a file object representing a temporary directory (for the current runtime instance) that can be used to store files.  it will
      be deleted when the process closes
      @return the file object mapping to the directory */
  public static File GetTempDir()
   {
    if(m_session_temp_dir!=null)
     {
      if(m_session_temp_dir.exists())
       { return m_session_temp_dir; }
      // A directory set through SetTempDir that was later removed is made again here; null is
      // returned only if mkdirs fails.
      if(!m_session_temp_dir.mkdirs())
       {
        L6Dbg.pl("Failed to create temp dir at "+m_session_temp_dir);
        return null;
       }
      return m_session_temp_dir;
     }


    try
     {
      // Borrows a unique random name from createTempFile, then deletes that file and makes a
      // directory with the same name in the same place; another process could claim the name in
      // the short gap between the two steps.
      File f = File.createTempFile("l6tempdir","");
      String randomname = f.getName();
      f.delete();
      m_session_temp_dir = new File(f.getParentFile(),randomname);
      m_session_temp_dir.mkdir();
      // deleteOnExit only removes an empty directory, which is why the shutdown hook below is also
      // registered to delete its contents.
      m_session_temp_dir.deleteOnExit();
      if(!m_session_temp_dir.isDirectory())
        { throw(new IOException("Could not create temp dir: "+m_session_temp_dir.getPath())); }
      L6Dbg.pl("Created temp dir: "+m_session_temp_dir.getPath());
      /* add a shutdown hook to the system so that we can delete the temp directory when the process exits */
      {
       TempDirDeleteShutdownHook.AddShutdownHook();
      }
      return m_session_temp_dir;
     }
    catch(Exception e)
     {
      e.printStackTrace();
      return null;
     }
   }

  /** extracts the contents of a file from the classpath to a target file.
      @param calling_class a class that is in the same jar, package, directory as the file that you want to extract to.  this value is used solely to determine
        the classpath (for figuring out which jar the resource file is in)
      @param resourcename the name of the resource file (relative to the calling_class.  i.e. it works like Class.getResource().  see the documentation
        there for notes on how to specify the file's name
      @param destination_file the file in which to place the contents of the resource file.  this file will be overwritten by the copy
      @return true if the file was resource file was copied and false otherwise */
  public static boolean ExtractResource(Class calling_class,String resourcename,File destination_file)
   {
    try
     {
      InputStream s;
      if((s=calling_class.getResourceAsStream(resourcename)) == null)
       { return false; }
      FileOutputStream fos = new FileOutputStream(destination_file);
      byte[] buffer = new byte[4*1024];
      int amt_read = s.read(buffer);
      while(amt_read != -1)
       {
        fos.write(buffer,0,amt_read);
        amt_read = s.read(buffer);
       }
      fos.flush();
      fos.close();
      s.close();
      return true;
     }
    catch(IOException e)
     {
      L6Dbg.ex(e);
      return false;
     }
   }

  public static boolean ExtractFiles(Class calling_class,String resourcename,File destination_file)
   {
    switch(L6JavaContext.GetContext())
     {
      // Context 1 means running from a jar and 2 means embedded, as the case labels say; any other
      // context does no extraction and still returns true.
      case 1: /* running from a jar */
       { return L6JarUtils.Extract(calling_class,resourcename,destination_file); }
      case 2: /* embedded */
       { return L6EmbeddedUtils.Extract(resourcename,destination_file); }
     }
    return true;
   }

  /** figures out the directory that our program is running in. in a jar, this is the folder containing the jar.  in an app, this is the directory
      containing the .app dir (not the app dir itself).  otherwise, this is the working directory
      @return the base directory containing the resources for our program (or null on error) */
  public static File GetExternalBaseDir(Class program_class)
   {
    File d = GetInternalBaseDir(program_class);
    if(d==null)
     { return null; }
    else if(IsMacOS())
     {
      String name = d.getName();
      // On Mac OS a base dir that ends in ".app" is swapped for its parent, so resources are
      // looked up beside the bundle rather than inside it.
      if(name.endsWith(".app"))
       { return d.getParentFile(); }
     }
    return d;
   }

  public static void main(String[] a)
   {
    System.out.println(GetInternalBaseDir(selfClass==null?(selfClass=class$("cmn.l6java.utils.L6StaticUtils")):selfClass));
   }

  static Class selfClass;

  /** figures out the directory that our program is running in. if this app was loaded by a java classloader, it returns the current working directory.
      if this was loaded from a jar file, then this returns the directory containing the jar file (or the directory containing the contents dir if in an .app).
      for internal use only.  on a mac, is directly the .app folder
      @param program_class the main class of that program that this runs from
      @return the base directory containing the resources for our program */
  public static File GetInternalBaseDir(Class program_class)
   {
    File f=null;
    switch(L6JavaContext.GetContext())
     {
      case 0: /* running from class files */
       {
        String s = program_class.getName(); /* returns a.b.c$d for inner classes */
        int numperiods=0;
        int offset=0;
        // Counts the dots in the full name, e.g. 3 for "a.b.c.Main"; climbing that many parent
        // dirs from the folder that holds the .class file reaches the classpath root.
        while((offset=s.indexOf('.',offset))!=-1){numperiods++;offset++;} /* count number of periods in name. for finding containing dir of current package's code */
        // Keeps what follows the last '.', so "a.b.Outer$Inner" becomes "Outer$Inner" and the
        // resource looked up is "Outer$Inner.class".
        int last_period=s.lastIndexOf('.');
        if(last_period!=-1)
         { s=s.substring(last_period+1); }
        URL u = program_class.getResource(s+".class");
        if(u!=null)
         {
          try
           { f = (new File(u.toURI())).getParentFile(); }
          catch(Exception e)
           { f = (new File(u.getFile())).getParentFile(); }
         }
        while(numperiods-- > 0 && f!=null)
         { f = f.getParentFile(); }
        break;
       }
      case 1: /* running from a jar */
       {
        f=L6JarUtils.GetBaseDirectory(program_class);
        break;
       }
      case 2: /* embedded */
       {
        f=L6EmbeddedUtils.GetBaseDirectory();
        break;
       }
      default:
     }


    // Climbs to the nearest writable ancestor, giving up after about 50 levels so that an odd or
    // very deep path cannot loop for long.
    int majure_count=50;
    while(f!=null)
     {
      if(f.canWrite())
       { return f; }
      if(majure_count--==0)
       { return null; }
      f=f.getParentFile();
     }
    return null;
   }

  /** loads a class as a resource.  uses its own ClassLoader implementation to define the class
      @param calling_class the class whose loader is used to find the resource
      @param resource_filename the name of the file containing the class
      @return the class object
      @return null if the class fails to load */
  public static Class LoadClassAsResource(Class calling_class,String resource_filename,String classname)
   {
    try
     {
      L6Buffer buffer = new L6Buffer(1024*1,true);
      InputStream is;
      if((is=calling_class.getResourceAsStream(resource_filename)) == null)
       {
        L6Dbg.pl("Could not get resource stream for '"+resource_filename+"'");
        return null;
       }
      int read;
      byte buf[] = new byte[1024];
      while((read=is.read(buf))!=-1)
       { buffer.WriteBytes(buf,0,read); }
      is.close();
      // A new loader is made for each call, so loading the same class name twice gives two
      // distinct Class objects that are not compatible with each other.
      Class c = (new RawClassLoader()).defineClass(classname,buffer.CopyBytesUpToPosition());
      L6Dbg.pl("Loaded class '"+c+"'");
      return c;
     }
    catch(IOException e)
     {
      L6Dbg.ex(e,3);
      return null;
     }
   }
    
  private static class RawClassLoader extends ClassLoader
   {
    public Class defineClass(String name,byte[] classBytes)
     {
      Class defined = defineClass(name, classBytes, 0, classBytes.length);
if(defined==null)
 { return null; }
       resolveClass(defined);
       return defined;
     }

    public Class loadClass(String name) throws ClassNotFoundException
     {
      // Every lookup by name, including the supertypes of the class being defined, is sent to the
      // loader that loaded L6StaticUtils, so classes the raw bytes refer to must be visible there.
      return Class.forName(name,true,(selfClass==null?(selfClass=class$("cmn.l6java.utils.L6StaticUtils")):selfClass).getClassLoader());
     }
   }

  public final static int UNKNOWN_OS=-1;

  public final static int MAC_OS=0;
  public final static int WINDOWS=1;
  private static int m_ostype = UNKNOWN_OS;

  /** find out whether this computer is running Windows or not.  fastest way to do this check */
  public final static boolean IsWindows()
   { return GetOSType()==WINDOWS; }

  public final static boolean IsMacOS()
   { return GetOSType()==MAC_OS; }

  public final static int GetOSType()
   {
    // The result is cached, but UNKNOWN_OS is also the "not yet checked" marker, so an unknown OS
    // looks up the property again on each call.
    if(m_ostype==UNKNOWN_OS)
     {
      String osname = System.getProperty("os.name");
      if(osname==null)
       { m_ostype=UNKNOWN_OS; }
      else if(osname.equals("Mac OS X"))
       { m_ostype=MAC_OS; }
      else if(osname.toLowerCase().indexOf("win")!=-1)
       { m_ostype=WINDOWS; }
      else
       { m_ostype=UNKNOWN_OS; }
     }
    return m_ostype;
   }


  public static final int DUMP_LINE_WIDTH=32;
  public static void Dump(byte[] d,boolean pretty_print)
   { Dump(d,0,d==null?0:d.length,pretty_print); }
  /**
   * c is the start index and s the byte count; the caller must keep c+s within d.length. The
   * "bytes" header shows the length of the whole array, not s.
   */
  public static void Dump(byte[] d,int c,int s,boolean pretty_print)
   {
    if(d==null)
     {
      System.out.println("Dump(null)");
      return;
     }
    if(pretty_print)
     { System.out.println("("+d.length+" bytes)"); }
    int i;
    int col_count=DUMP_LINE_WIDTH;
    for(i=0;i<s;i++,c++)
     {
      // Sign extension turns negative bytes into 8 hex digits; keeping only the last two gives
      // e.g. "FF" for -1.
      String tmp1 = "00"+Integer.toHexString(d[c]).toUpperCase();
      String tmp2 = tmp1.substring(tmp1.length()-2,tmp1.length());
      System.out.print(tmp2+" ");
      col_count--;
      if(col_count<=0)
       {
        col_count=DUMP_LINE_WIDTH;
        System.out.println("");
       }
     }
    System.out.println("");
   }

  public static char[] HEX_CHARS = new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

  public static String HexByte(byte b)
   {
    char c[] = new char[2];
    // The mask after the shift drops the sign extension, so (byte)0xA5 gives "A5" and not a
    // negative index into the table.
    c[0] = HEX_CHARS[b>>4&0xf];
    c[1] = HEX_CHARS[b&0xf];
    return new String(c);
   }

  public static String HexInt32(int b)
   {
    char c[] = new char[8];
    c[0] = HEX_CHARS[b>>28&0xf];
    c[1] = HEX_CHARS[b>>24&0xf];
    c[2] = HEX_CHARS[b>>20&0xf];
    c[3] = HEX_CHARS[b>>16&0xf];
    c[4] = HEX_CHARS[b>>12&0xf];
    c[5] = HEX_CHARS[b>>8&0xf];
    c[6] = HEX_CHARS[b>>4&0xf];
    c[7] = HEX_CHARS[b&0xf];
    return new String(c);
   }

  public static boolean LoadLibrary(Class calling_class,String filename)
   { return LoadLibraryGetPath(calling_class,filename,false)!=null; }

  public static boolean LoadLibrary(Class calling_class,String filename,boolean just_extract)
   { return LoadLibraryGetPath(calling_class,filename,just_extract)!=null; }

  public static String LoadLibraryGetPath(Class calling_class,String filename,boolean just_extract)
   {
    java.io.FileNotFoundException last_error=null;
    /* a hack to get around the .dll locking problem that prohibits us from deleting the dll on exit.  instead, just keep on creating new ones.
       be careful not to make this number too big. it could prove problematic to the computer and the consumers will get angry */
    int NUM_TRIES_TO_LOAD_LIB=3;
    for(int j = 0;j<NUM_TRIES_TO_LOAD_LIB;j++)
     {
      try
       {
        if(DEBUG_LIBRARY_LOAD)
         { L6Dbg.pl("Loading native library '"+filename+"'"); }
        // A missing resource makes getResource return null; the NullPointerException that follows
        // lands in the general catch and ends all attempts at once.
        InputStream s=calling_class.getResource(filename).openStream();
        File temp_dir = GetTempDir();
        File f;
        String target_lib_name= j==0?filename:filename+(j+1);
        f=new File(temp_dir,target_lib_name);
        if(!f.exists())
         {
          if(!f.createNewFile())
           {
            L6Dbg.pl("failed to create temp lib file for "+target_lib_name);
            return null;
           }
         }
        FileOutputStream fos = new FileOutputStream(f);
        byte[] buffer = new byte[4*1024];
        int amt_read = s.read(buffer);
        while(amt_read != -1)
         {
          fos.write(buffer,0,amt_read);
          amt_read = s.read(buffer);
         }
        fos.flush();
        fos.close();
        s.close();
        String path = f.getPath();
        if(!just_extract)
         { System.load(path); }
        return path;
       }
      catch(java.io.FileNotFoundException e)
       {
        last_error=e;
        L6Dbg.pl("Failed to load library '"+filename+"'. trying again...");
       }
      catch(Exception e)
       {
        L6Dbg.ex(e);
        return null;
       }
     }
    L6Dbg.pl("Failed to load library '"+filename+"' !");
    L6Dbg.ex(last_error);
    return null;
   }




  /** Copies all the elements of objects in an array into a Vector
      @param v destination Vector
      @param a the source array */
  public static void AddArrayToVector(Vector v,Object[] a)
   {
    if(v==null||a==null)
     { return; }
    for(int i=0;i<a.length;i++)
     { v.add(a[i]); }
   }

  /** Performs a recursive cloning operation on the Vector.  (clones of the Vector have vectors with clones of all the elements)
      @param v the vector
      @return a clone of the vector
      @exception CloneNotSupportedException is thrown if one of the elements is not Cloneable or its clone fails */
  public static Vector CloneVector(Vector v) throws CloneNotSupportedException
   {
    if(v==null)
     { return null; }
    Vector new_v = new Vector(v.size());
    for(int i=0,v_size=v.size();i<v_size;i++)
     {
      Object o = v.get(i);
      // The check is against Cloneable, but the cast below is to IL6SafeCloneable, so an element
      // that is Cloneable but not IL6SafeCloneable throws ClassCastException.
      if(!(o instanceof Cloneable))
       { L6Dbg.pl("CloneVector: Tried to clone a non-IL6SafeCloneable object"); throw new CloneNotSupportedException(); }
      try
       {
        // Null elements fail the instanceof test above and throw, so this null branch is never
        // used.
        new_v.add(o==null?null:((IL6SafeCloneable)o).clone());
       }
      catch(CloneNotSupportedException e)
       { L6Dbg.pl("CloneVector: Could not clone: "+o); throw(e); }
     }
    return new_v;
   }

  /** <B>////Use with great care.  not checked to work 100%////</B>
      All of the public static object fields of this class are nullified.  <BR>
      <B>What is it good for?</B>  This is useful if you have a structure with a lot of
       static objects and it would be a hassle to manually null them all
      @param clazz the class to which we should do this to
     */
  public static void NullifyPublicStaticObjectMembers(Class clazz)
   {
    Field[] fields = clazz.getDeclaredFields();
    if(fields==null||fields.length==0)
     { return; }
    for(int i=0;i<fields.length;i++)
     {
      int mods = fields[i].getModifiers();
      if(Modifier.isPublic(mods)&&Modifier.isStatic(mods))
       { try{fields[i].set(null,null);}catch(Exception e){/* fields that can't be nulled are skipped */ } }
     }
   }

  /** Creates a Vector containing the contents of a given array.  The new Vector does not contain any reference to the
      given array
      @param src the array
      @return the Vector or <TT>null</TT> if the array is null*/
  public static Vector CreateVector(Object[] src)
   {
    if(src==null)
     { return null; }
    Vector v = new Vector(src.length);
    for(int i=0;i<src.length;i++)
     { v.add(src[i]); }
    return v;
   }

  /** Finds the index of an object in a vector by searching for the object with == (the reference to it) instead of object.equals()
      @param v the vector
      @param o the object
      @return the index of the reference to the object in the vector or -1 if it is not there */
  public static int IndexOfRef(Vector v,Object o)
   {
    int size = v.size();
    for(int i=0;i<size;i++)
     { if(v.get(i)==o) return i; }
    return -1;
   }

  /** calls a blocking Thread.sleep() without throwing an InterruptedException
      @param num_ms number of millseconds to sleep
      @return true if we got to sleep for the specified time, false otherwise (if interrupt typically) */
  public static final boolean Sleep(int num_ms)
   {
    try
     {
       Thread.sleep(num_ms);
       return true;
     }
    catch(InterruptedException e)
     { return false; }
   }

  /** Transforms a duple byte pairs into a chars and returns a String that contains the corresponding characters
  * @param b the array of bytes
  * @param start the index within the array of the first high byte
  * @param num_duples the number of duple bytes to transform
  * @return the String containing the characters */
  public static String Unicode(byte[] b,int start,int num_duples)
   {
    char[] c = new char[num_duples];
    for(int i=0;i<num_duples;i++)
     { c[i] = (char)((((int)b[start+i*2])&0xff)<<8|(((int)b[start+i*2+1])&0xff)); }
    return new String(c);
   }

  /** Transforms a duple byte pairs into a chars and returns a String that contains the corresponding characters
   * @param bytes the array of bytes
   * @return the String containing the characters */
  public static String Unicode(byte[] bytes)
   { return Unicode(bytes,0,bytes.length/2); }

  /** Transforms a String into its Unicode bytes (2 bytes per char)
  * @return the byte array containing the Unicode bytes */
  public static byte[] Unicode(String s)
   {
    int i;
    char[] chars = new char[s.length()];
    s.getChars(0,chars.length,chars,0);
    byte[] bytes = new byte[chars.length*2];
    for(i=0;i<chars.length;i++)
     {
      bytes[i*2]=(byte)((chars[i]>>8)&0xff);
      bytes[i*2+1]=(byte)(chars[i]&0xff);
     }
    return bytes;
   }

  /** Transforms a String into its Unicode bytes (2 bytes per char)
      @param s the String
      @param b the byte array
      @param offset the offset into the array to start copying */
  public static void Unicode(String s,byte[] b,int offset)
   {
    int i;
    char[] chars = new char[s.length()];
    s.getChars(0,chars.length,chars,0);
    for(i=0;i<chars.length;i++)
     {
      // b needs at least offset+2*s.length() bytes, or this throws partway through the copy.
      b[i*2+offset] = (byte)((chars[i]>>8)&0xff);
      b[i*2+1+offset] = (byte)(chars[i]&0xff);
     }
   }

  /** Returns the String that holds the same chars as the source String but whose size is set to a given value. If the desired size
  * is greater than the source String's size, the destination String gets extra blank (repeated default) chars in order to fit the
  * desired size. If the desired size is less than the source String's size, the source String is trunactyeted to the desired value.
      @param s the source String
      @param size the desired size
      @param default_char the char used to fill out the String
      @return the resultant string */
  public static String FixStringSize(String s,int size,char default_char)
   {
    char[] c = new char[size];
    int i;
    if(s.length()<size)
     { s.getChars(0,s.length(),c,0); for(i=s.length();i<size;i++){c[i]=default_char;} }
    else
     { s.getChars(0,size,c,0); }
    return new String(c);
   }

  /** Returns the String that holds the same chars as the source String but whose size is set to a given value. If the desired size
  * is greater than the source String's size, the destination String gets extra blank (repeated default) chars in order to fit the
  * desired size. If the desired size is less than the source String's size, the source String is trunactyeted to the desired value.
      @param s the source String
      @param size the desired size
      @param default_char the char used to fill out the String
      @return the resultant string */
  public static String FixStringSize(String s,int size,int default_char)
   {
    return FixStringSize(s,size,(char)default_char);
   }

  /** Strips trailing chars on a String
      @param s the source string
      @param char_to_strip the character to strip off the end of the string
      @return a string without trailing chars */
  public static String StripTrailingChars(String s,char char_to_strip)
   {
    int i=s.length();
    if(i==0)
     { return s; }
    i--;
    // The i>0 test stops the loop at the first char, so a string made only of the strip char still
    // keeps that one char, e.g. "xxx" gives "x".
    while(s.charAt(i)==char_to_strip&&i>0){i--;}
    return s.substring(0,i+1);
   }

  /** Strips trailing chars on a String
      @param s the source string
      @param char_to_strip the character to strip off the end of the string
      @return a string without trailing chars */
  public static String StripTrailingChars(String s,int char_to_strip)
   {
    return StripTrailingChars(s,(char)char_to_strip);
   }

  /** strips trailing spaces and nulls off a string
      @param s the string
      @return the modified string */
  public static String StripTrailingNullsAndSpaces(String s)
   {
    int i;
    // Everything from the last NUL on is cut first, so any text after that NUL is thrown away.
    i=s.lastIndexOf(0);
    if(i==-1)
     { i=s.length(); }
    if(i==0)
     { return ""; }
    i--;
    char k;
    // As with StripTrailingChars, a string made only of spaces and NULs before the cut still keeps
    // its first char.
    while(((k=s.charAt(i))==' '||k==0)&&i>0){i--;}
    return s.substring(0,i+1);
   }

  /** strips trailing spaces and nulls off a string
      @param b the bytes of the string
      @param offset the offset in the string to start looking for nulls and spaces
      @param len the length of the string
      @return the modified string -- returns empty string on error */
  public static String StripTrailingNullsAndSpaces(byte[] b,int offset,int len)
   {
    int i;
    // The scan stops at the first zero byte, so the resulting text ends before it. Bytes are
    // decoded with the platform's default charset.
    for(i=offset;i<offset+len&&b[i]!=0;i++)
    {}
    if(i==offset)
     { return ""; }
    i--;
    byte k;
    while(i>=offset&&((k=b[i])==' '||k==0))
     { i--; }
    return new String(b,offset,i-offset+1);
   }

  /** strips off all chars on the string after the first null (if any)
      @param s the string
      @return the properly null-terminated string (same reference if no null was found)  */
  public static String ZeroTerminate(String s)
   {
    if(s==null)
     { return s; }
    int i = s.indexOf(0);
    if(i==-1)
     { return s; }
    return s.substring(0,i);
   }

  /** gets the Frame that a Component is on. should return null if this isn't a component that is attached
      to a Frame
      @param c a component that is or may be a child of a Frame
      @return the frame or null if there isn't one to give*/
  public static Frame GetFrame(Component c)
   {
    Component last_c=null;
    Component p = c;
    // The p!=last_c test stops the walk when getRootPane returns the component itself, which would
    // otherwise loop forever.
    while(p!=null&&!(p instanceof Frame)&&p!=last_c)
     {
      last_c=p;
      // A JComponent jumps straight to its root pane; a JRootPane and any plain AWT component move
      // on through getParent.
      p = (p instanceof JComponent&&!(p instanceof JRootPane))?((JComponent)p).getRootPane():p.getParent();
     }
    if(!(p instanceof Frame))
     { return null; }
    else
     { return(Frame)p; }
   }

  /** gets a descriptive string for how long a time is in hours, minutes and seconds
      @param sec the value in seconds
      @param abbreviated TRUE if the label should be ultra-abbreviated (e.g. 'sec' instead of 'seconds'
      @return the String representation of this time that is ready for printing */
  public static String GetTimeString(int sec,boolean abbreviated)
   {
    int min=0,hour=0;
    if(sec>=60)
     { min = sec/60; sec=sec%60; }
    if(min>=60)
     { hour = min/60; min=min%60; }
    String ds=hour<=0?null:("")+hour+" "+(abbreviated?(hour==1?"hr":"hrs"):(hour==1?"hour":"hours"));
    String dm=min<=0?null:("")+min+" "+(abbreviated?(min==1?"min":"mins"):(min==1?"minute":"minutes"));
    // Seconds are left out only when there are larger units, so 0 gives "0 seconds" and 3600 gives
    // "1 hour". Abbreviated seconds are always "sec".
    String d=sec<=0&&(min>0||hour>0)?null:("")+sec+" "+(abbreviated?(sec==1?"sec":"sec"):(sec==1?"second":"seconds"));
    if(dm!=null)
     { d=d==null?dm:dm+" "+d; }
    if(ds!=null)
     { d=d==null?ds:ds+" "+d; }
    return d;
   }

  /** translate a multi-line string into an HTML table so that the string will display properly
      as a tooltip or as the body of a JLabel. the lines of the string are delimited with br tags
      and placed in a single table cell
      @param s the source string
      @param width the width of the table in which to place this text (or -1 to use a 100% width table)
      @param padding the amount of padding (in pixels) used for the table's cellpadding and cellspacing
      @return the resultant HTML-complete string */
  public static String StringToTableHTML(String s,int width,int padding)
   {
    // Only newlines are converted; characters like '<' and '&' pass through unescaped and are read
    // as markup.
    String t=s.replaceAll("\n","<br>");
    String x= "<html>"+
                   "<table cellpadding="+padding+" cellspacing="+padding+" width = " +
    (width==-1?"100%":(""+width)) + " >"+
                   "<td>"+
                   t+"</td>"+
                   "</table>"+
                   "</html>";
    return x;
   }

  /**
   * Returns the Class for the named class.
   * @param className the name of the class to return
   * @return the Class object for the named class.
   */
  static Class class$(final String className)
   {
    try
     { return Class.forName(className); }
    catch(final ClassNotFoundException cnfe)
     { throw((NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe)); }
   }

  private static class TempDirDeleteShutdownHook extends L6Thread
   {
    private static TempDirDeleteShutdownHook g_tddsh_instance = new TempDirDeleteShutdownHook();
    private static boolean m_registered=false;

    private TempDirDeleteShutdownHook()
     { super("Temp dir delete shutdown hook"); }

    /**
     * Does work only if the thread base class calls Run(); a Thread whose run method is not
     * overridden does nothing when the hook fires.
     */
    public void Run()
     {
      if(L6StaticUtils.m_session_temp_dir != null)
       {
        L6Dbg.pl("Deleting temp dir: "+L6StaticUtils.m_session_temp_dir.getPath());
        L6FileUtils.DeleteDirectory(L6StaticUtils.m_session_temp_dir);
        // Clearing the field means a later GetTempDir during shutdown makes a fresh directory
        // instead of handing out the one just deleted.
        L6StaticUtils.m_session_temp_dir=null;
       }
     }

    public static void AddShutdownHook()
     {
      // The flag keeps the single hook instance from being added twice; a second add of the same
      // Thread would throw IllegalArgumentException.
      if(m_registered)
       { return; } // already done
      m_registered=true;
      Runtime.getRuntime().addShutdownHook(g_tddsh_instance);
     }
   }

 }

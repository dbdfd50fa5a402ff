package cmn.l6java.core;

import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.utils.L6BugReporter;
import cmn.l6java.utils.L6Console;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * The L6Dbg class acts as a debugging and exception handling utility.
 * As such, it might be considered a cousin to the L6BugReporter class.
 * It performs the following tasks:<br>
 * --provides a stacktrace of where an exception occurred<br>
 * --provides a set of methods for getting the current thread on the
 *   program stack<br>
 * --dispatches "native messages" to the OS -- generally, this is used
 *   in conjunction with a native OS debugging client to track launch
 *   sequences on devices that actually HAVE a native OS debugging
 *  client<br>
 * --provides a set of methods for manipulating the Java classes running
 *  on the L6Java virtual/emulator machine<br>
 * <br>
 */
public class L6Dbg extends Writer {
    /**
     * A flag which indicates that stack traces for all exceptions, whether
     * thrown from L6 classes or handled otherwise, should be ouput.
     */
    public static final boolean REPORT_ALL_EXCEPTIONS = true;
    
    /**
     * A flag which indicates that native debug strings should be dispatched
     * for log output
     */
    public static final boolean PRINT_NATIVE_DEBUG_MESSAGES = true;
    
    // By default, we will try to print a native debug message until we get
    // the exception which says native methods unsupported
    private static boolean NATIVE_DEBUG_REGISTERED = true;

    /**
     * Severity levels passed to ex and _ex; WARNING is the default, and any value outside these
     * falls to a one-line report.
     */
    public static final int HARMLESS = 0;
    public static final int WARNING = 1;
    public static final int DANGEROUS = 2;
    public static final int CRITICAL = 3;
    public static final int FATAL = 4;
    public static final int CATASTROPHIC = 5;
    public static final int ARMAGEDDON = 6;

    private static L6Console m_console = null;
    
    /**
     * Shared debug channel with autoflush on println; every pl and p call and every stack trace
     * goes through here.
     */
    public static PrintWriter out = new PrintWriter(new L6Dbg(), true);
    /**
     * A non-null sink by default, so write never needs a target before SetLogPrintWriter is
     * called.
     */
    private static PrintWriter log = new PrintWriter(new DummyWriter());
    private static boolean g_stdout_redirected = false;
    private static PrintStream g_old_system_out = null;
    private static PrintWriter g_old_system_out_writer = null;
    private static PrintWriter g_console_writer = null;
    private static IL6ErrorHandler g_error_handler = null;
    private static boolean g_flush_log = false;
    
    private static native void nativeDebugMessage(String output_message);


    /**
     * DummyWriter is an internal convenience class which is used to
     * satisfy the requirement for a default non-null writer when the
     * debug facilities of L6Dbg are used.
     */
    private static class DummyWriter extends Writer {
        public final void close() throws IOException {
        }
        public final void flush() throws IOException {
        }
        public final void write(char[] cbuf, int off, int len) throws IOException {
        }
    }
    
    /**
     * StreamBridge provides an OutputStream interface which will forward
     * all of its output to the debug message output facility (L6Dbg.out).
     */
    private static class StreamBridge extends OutputStream {
        public StreamBridge() {
        }

        /**
         * Each byte goes to out as a single char, so multi-byte encodings reach the debug channel
         * split apart.
         */
        public final void write(int b) throws IOException {
            out.write(b);
        }

        public final void flush() {
            out.flush();
        }
    }
    
    /**
     * Private so that the only instance is the one behind out.
     */
    private L6Dbg() {
    }
    
    /**
     * Output fans out to the old System.out, the log and the console; a null target is skipped.
     */
    public final void write(int c) {
        // After RedirectStdout this writes to the saved original stream, not System.out, so output
        // does not loop back through StreamBridge.
        if (g_old_system_out_writer != null) g_old_system_out_writer.write(c);
        if (log != null) {
            log.write(c);
            // With g_flush_log set, each char or chunk is flushed at once, so the log stays
            // current if the VM dies.
            if (g_flush_log) log.flush();
        }
        if (g_console_writer != null) g_console_writer.write(c);
    }

    public final void write(char[] cbuf, int off, int len) {
        if (g_old_system_out_writer != null) g_old_system_out_writer.write(cbuf, off, len);
        if (log != null) {
            log.write(cbuf, off, len);
            if (g_flush_log) log.flush();
        }
        if (g_console_writer != null) g_console_writer.write(cbuf, off, len);
    }

    public final void flush() {
        if (g_old_system_out_writer != null) g_old_system_out_writer.flush();
        if (log != null) log.flush();
        if (g_console_writer != null) g_console_writer.flush();
    }

    /**
     * Left empty so that closing out never closes the shared targets.
     */
    public final void close() throws IOException {
    }
        
    
    /**
     * After the first UnsatisfiedLinkError the flag stays false, so later calls skip the native
     * call rather than failing again.
     */
    private static final void PrintNativeDbgMsg(String str) {
        if (NATIVE_DEBUG_REGISTERED) {
            try {
                nativeDebugMessage(str);
            } catch (UnsatisfiedLinkError e) {
                NATIVE_DEBUG_REGISTERED = false;
            }
        }
    }


    /**
     * A null log is allowed; write, flush and DumpSystemPropertiesToLog all check for it.
     */
    public static void SetLogPrintWriter(PrintWriter log, boolean flush_log) {
        L6Dbg.log = log;
        g_flush_log = flush_log;
    }
    
    /**
     * Does nothing when no log is set, and flushes at the end whatever g_flush_log is.
     */
    public static void DumpSystemPropertiesToLog() {
        if (log == null) return;
        log.println();
        log.println("***** SYSTEM PROPERTIES *****");
        log.println();
        Properties props = System.getProperties();
        Enumeration key_enum = props.keys();
        while (key_enum.hasMoreElements()) {
            String name = (String)key_enum.nextElement();
            log.println("  " + name + " = '" + props.getProperty(name) + "'");
        }
        log.println();
        log.println("*****************************");
        log.println();
        log.flush();
    }
    
    /** returns the PrintWriter which this framework is currently
     *  using to write output logs
     */
    public static PrintWriter GetLogPrintWriter() {
        return log;
    }
    
    /**
     * <p>Reflect_SetStaticBoolVar is a debugging facility that allows
     * our classes to be reconfigured at runtime by overriding their
     * static variables.  If the new variable setting is successfully
     * applied, then a value of "true" will be returned.  Otherwise,
     * "false" will be returned, and an error message beginning with
     * "Could not set ..." will be emitted to the appropriate debug
     * messages channel.
     * <p>
     * <p>Example:
     * <CODE>
     *   L6Dbg.Reflect_SetStaticBoolVar("moo.app.Prefs", "DEBUG_MODE", true);
     * </CODE>
     * <p>
     */
    public static boolean Reflect_SetStaticBoolVar(
        String class_name_with_package, String var_name, boolean new_value) {
        // Only public fields can be found with getField; any failure, including a missing class or
        // a type mismatch, is reported and gives false.
        try {
            Class cls = Class.forName(class_name_with_package);
            Field field = cls.getField(var_name);
            // A null target is accepted only because the field is static; an instance field throws
            // and lands in the catch.
            field.setBoolean(null, new_value);
            return true;
        } catch (Exception e) {
            pl("Could not set " + var_name + " in " + class_name_with_package + ": " + e.toString()); 
            return false;
        }
    }
    
    /** a debugging facility that allows our classes to be reconfigured at
     *  runtime by overriding their static variables.
     *  see also:  Reflect_SetStaticBoolVar
     */
    public static boolean Reflect_SetStaticIntVar(
        String class_name_with_package, String var_name, int new_value) {
        try {
            Class cls = Class.forName(class_name_with_package);
            Field field = cls.getField(var_name);
            field.setInt(null, new_value);
            return true;
        } catch (Exception e) {
            pl("Could not set " + var_name + " in " + class_name_with_package + ": " + e.toString()); 
            return false;
        }
    }

    /** a debugging facility that allows our classes to be reconfigured at
     *  runtime by overriding their static variables.
     *  see also:  Reflect_SetStaticBoolVar
     */
    public static boolean Reflect_SetStaticFloatVar(
        String class_name_with_package, String var_name, float new_value) {
        try {
            Class cls = Class.forName(class_name_with_package);
            Field field = cls.getField(var_name);
            field.setFloat(null, new_value);
            return true;
        } catch (Exception e) {
            pl("Could not set " + var_name + " in " + class_name_with_package + ": " + e.toString()); 
            return false;
        }
    }

    /** a debugging facility that allows our classes to be reconfigured at
     *  runtime by overriding their static variables.
     *  see also:  Reflect_SetStaticBoolVar
     */
    public static boolean Reflect_SetStaticObjectVar(
        String class_name_with_package, String var_name, Object new_value) {
        try {
            Class cls = Class.forName(class_name_with_package);
            Field field = cls.getField(var_name);
            field.set(null, new_value);
            return true;
        } catch (Exception e) {
            pl("Could not set " + var_name + " in " + class_name_with_package + ": " + e.toString()); 
            return false;
        }
    }

    /** pops up a message dialog */
    public static final void msg(String text) {
        try {
            // The embedded loader's _Message is tried first; if it is absent or fails, a Swing
            // dialog is shown.
            Class.forName("EmbeddedLoader").getMethod("_Message", classString == null ? (classString = loadClass("java.lang.String")) : classString).invoke(null, text);  // catch if not found -- preferred method
        } catch (Exception e) {
            L6MsgDialog.ShowMsg(null, "Message", text);
        }
    }

    /** print line to the debug output */
    public static final void pl(String s) {
        out.println(s);
    }
    
    /** print line to the debug output, preceded with specified indentation*/
    public static final void pl(int indent, String s) {
        for (int i = 0; i < indent; i++) out.print("  ");
        out.println(s);
    }

    /** print string to the debug output */
    public static final void p(String s) {
        out.print(s);
    }
    
    /** Generates a stacktrace, and prints out the given message (for debugging only!)*/
    public static final void stacktrace(String description) {
        try {
            // Throwing and catching captures the current stack, so the trace shows the caller.
            throw new RuntimeException(description);
        } catch (Exception e) { pstack(e); }
    }

    /** print current thread name to the debug output.  prepend with specified string */
    public static final void threadname(String s) { pl(s + Thread.currentThread().getName()); }
    
    /** print current thread name to the debug output */
    public static final void threadname() { pl(Thread.currentThread().getName()); }
    
    /**
     * Logs exception and stacktrace if not running in dispatch thread.  This
     * is a convenience facility for use with Swing to ensure thread safety.
     */
    public static final void checkdispatch() {
        if (!SwingUtilities.isEventDispatchThread()) {
            // The exception exists only to carry a stack trace of the wrong-thread call.
            try { throw new Exception("Outside dispatch thread!"); }
            catch (Throwable e) { ex(e, "Outside dispatch thread!"); }
        }
    }

    /** halts the VM, printing out a message if possible; only use only as a last resort! */
    public static final void halt(String message) {
        // The message goes to the dialog first, then the debug output, and only then does the VM
        // exit with status -1.
        msg(message);
        out.println(message);
        System.exit(-1);
    }
    
    /** Report an exception with severity WARNING. */
    public static final void ex(Throwable x) { ex(x, WARNING); }

    public static final void ex(Throwable x, String cause) { ex(x, WARNING, cause); }

    /** Report an exception with the given severity. */
    public static final void ex(Throwable x, int severity) { ex(x, severity, null); }

    public static final void SetErrorHandler(IL6ErrorHandler handler) {
        g_error_handler = handler;
    }
    
    /** Report an exception.  If an error handler has been set, the exception
     *  is passed to it; otherwise it is reported according to its severity.
     */
    public static final void ex(Throwable x, int severity, String cause) {
        // A handler, once set, takes every report; it gets no severity, so even ARMAGEDDON does
        // not exit.
        if (g_error_handler == null) _ex(x, severity, cause);
        else {
            g_error_handler.HandleException(null, x, cause);
        }
    }
    
    public static final void _ex(Throwable x, int severity, String cause) {
        // The bug reporter is shown before the severity is checked, so every level reaches it.
        L6BugReporter.Show(null, x, cause, Thread.currentThread());
        // Only the top frame is used; an exception with an empty stack trace is reported without
        // a location.
        StackTraceElement[] trace = x.getStackTrace();
        StackTraceElement stacktrace = trace.length > 0 ? trace[0] : null;
        if (cause != null) p(cause + " -> ");
        switch (severity) {
        case WARNING:
            if (stacktrace == null) pl(x.toString());
            else pl(x.toString() + " (" + stacktrace.getClassName() + "." + stacktrace.getMethodName() + ": line " + stacktrace.getLineNumber() + ")");
            break;
        case DANGEROUS: 
        case CRITICAL: 
        case FATAL:
        case CATASTROPHIC:
            pstack(x);
            break;
        case ARMAGEDDON:
            // Goes straight to System.out, which after RedirectStdout also reaches the debug
            // channel.
            System.out.println("*** The end it at hand! ***");
            pstack(x);
            System.exit(-1);
            break;
        default:
            pl(x.toString());
            break;
        }
    }
    
    private static final void pstack(Throwable x) {
        x.printStackTrace(out);
    }
    
    /** returns true if console is open */
    public static boolean IsConsoleOpen() {
        if (m_console != null) return true;
        else return false;
    }

    /** Opens a console window for I/O with the specified title.  If a
     *  console is already open, it is hidden and disposed first, and a
     *  new one is created.  Debug output is also routed to the console.
     *  @param list_listener an event listener which will receive callbacks
     *               from the console
     *  @param title the title of the console window
     */
    public static L6Console OpenConsole(L6Console.ConsoleListener list_listener, String title) {
        // Any earlier console is hidden and disposed before being replaced, so only one is live.
        if (m_console != null) {
            m_console.hide();
            m_console.dispose();
        }
        m_console = new L6Console(list_listener, true);
        m_console.setTitle(title);
        // Debug output reaches the console from now on; the writer is kept even if the console is
        // later hidden.
        g_console_writer = new PrintWriter(m_console.GetPrintStream(), true);
        return m_console;
    }
    
    public static void ShowConsole() {
        if (m_console != null) m_console.show();
    }
    
    /** hides the console, if it exists */
    public static void HideConsole() {
        if (m_console != null) m_console.hide();
    }
    
    /** returns a reference to the console object, or null if no console
     *  is open.
     */
    public static L6Console GetConsole() {
        return m_console;
    }
    
    /** redirects System.out to the debug output.  The previous System.out
     *  keeps receiving the debug output as well.
     */
    public static void RedirectStdout() {
        // Only the first call does anything; the saved stream is never restored.
        if (g_old_system_out == null) {
            g_old_system_out = System.out;
            g_old_system_out_writer = new PrintWriter(g_old_system_out, true);
            // System.out now feeds out, which echoes to the saved stream, so text still appears
            // there.
            System.setOut(new PrintStream(new StreamBridge(), true));
            g_stdout_redirected = true;
        }
    }
    
    //  Function gets the calling method, at 1 level above this one (for debugging etc.)
    private static String GetCallingMethod() {
        // Walks the stack from the top to the first frame whose class name does not begin with
        // L6Dbg's own name.
        try { throw new Exception(); }
        catch (Exception e) {
            StackTraceElement[] ste = e.getStackTrace();
            int ctr=0;
            boolean is_external = false;
            while (ctr < ste.length && is_external == false) {
                String cntxclname = ste[ctr].getClassName();
                // The prefix test also skips the nested classes L6Dbg$..., since their names start
                // with the outer name.
                if (!cntxclname.startsWith((classL6Dbg == null ? (classL6Dbg = loadClass("cmn.l6java.core.L6Dbg")) : classL6Dbg).getName())) {
                    is_external = true;
                }
                ctr++;
            }
            if (is_external == true) {
                // ctr has already moved past the matching frame, hence ctr-1.
                return ste[ctr-1].getMethodName();
            } else return "(debug internal): ";
        }
    }
    
    /**
     * method_level 0 gives the first caller outside L6Dbg; 1 gives its caller, and so on. If ctr-1
     * is 3 and method_level is 1, frame 4 is used.
     */
    public static String GetCallingMethodAndLineNumber(int method_level) {
        try { throw new Exception(); }
        catch (Exception e) {
            StackTraceElement[] ste = e.getStackTrace();
            int ctr=0;
            boolean is_external = false;
            while (ctr < ste.length && is_external == false) {
                String cntxclname = ste[ctr].getClassName();
                if (!cntxclname.startsWith((classL6Dbg == null ? (classL6Dbg = loadClass("cmn.l6java.core.L6Dbg")) : classL6Dbg).getName())) {
                    is_external = true;
                }
                ctr++;
            }
            if (is_external == true) {
                // The check uses ctr + method_level < length, which leaves the last frame
                // unreachable.
                if (ctr + method_level < ste.length) return (ste[ctr+method_level-1].getClassName() + "." + ste[ctr+method_level-1].getMethodName() + " - line " + ste[ctr+method_level-1].getLineNumber()); // going back ctr to initial line in ste
                else return "(outside stack)";
            } else return "(debug internal): ";
        }
    }
    
    public static final void tr() { pl("At  " + GetCallingMethodAndLineNumber(0)); }
    
    public static final void tr_msg() { msg("At  " + GetCallingMethodAndLineNumber(0)); }
    
    public static class AWTExceptionHandler {
      public void handle(Throwable x) {
          ex(x, "Unhandled exception in AWT dispatch thread");
      }
    }
    
    public static void RegisterAWTExceptionHandler() {
        // The older AWT event thread loads this class by name and calls handle(Throwable) on
        // uncaught exceptions.
        System.setProperty("sun.awt.exception.handler", (classAWTExceptionHandler == null ? (classAWTExceptionHandler = loadClass("cmn.l6java.core.L6Dbg$AWTExceptionHandler")) : classAWTExceptionHandler).getName());
    }
    
    static Class classString;
    
    static Class classL6Dbg;
    
    static Class classAWTExceptionHandler;
    
    /**
     * Class objects are loaded on first use and cached in the three static fields above.
     */
    static Class loadClass(String p0) {
        try { return Class.forName(p0);
        } catch (ClassNotFoundException x) {
            // A missing class shows up as an Error, so callers need no checked-exception handling.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }
}

/*
 * Holds build constants; BUILDSTRING is joined at compile time from VERSIONSTRING and BUILD, so
 * changing either one also changes the label.
 */
package dalritor;

public class VersionInfo {

    public final static String VERSIONSTRING = "1.75";
    public final static int BUILD = 121;
    public final static String BUILDSTRING = VERSIONSTRING + " release - build "+BUILD+" - Mon Jul  9 07:38:12 PDT 2012"; /*BUILDDATE*/
    public final static boolean RELEASE = true;
    public final static String SECRETWORD = "SECRET_WORD_PLACEHOLDER";
}

/*
 * Declares a public client class with no members.
 */
package cmn.l6java.net;

public class L6NetClient
{
}

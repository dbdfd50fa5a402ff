/*
 * Declares an abstract server class with no members.
 */
package cmn.l6java.net;

public abstract class L6NetServer
{
}

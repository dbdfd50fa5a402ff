package stubs.updater;

/* StandInUpdater
 * - Stands in for the maker's external updater program (firmware and software updates), which
 *   the app starts through -Dupdater.command. It prints one line saying that it is the stand-in
 *   for the updater, changes nothing and exits.
 */
public class StandInUpdater
{
	public static void main(String[] args)
	{
		System.out.println("Stand-in for the updater: nothing is changed.");
	}
}

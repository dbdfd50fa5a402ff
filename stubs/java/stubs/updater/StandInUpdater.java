package stubs.updater;

import java.awt.GraphicsEnvironment;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/* StandInUpdater
 * - Stands in for the maker's external updater program (firmware and software updates), which
 *   the app starts through -Dupdater.command. It changes nothing: it says which guitar and
 *   firmware it would update (-Dstandin.device / -Dstandin.version, as the stand-in guitar),
 *   prints that, shows it in a small window for ten seconds (or until closed) and exits.
 */
public class StandInUpdater
{
	public static void main(String[] args)
	{
		final String text = "Stand-in updater: would update guitar " +
			System.getProperty("standin.device", "0x70000") + " with firmware " +
			System.getProperty("standin.version", "3.07") + " (nothing is changed)" +
			(args.length > 0 ? "; arguments: " + String.join(" ", args) : "");
		System.out.println(text);
		if( GraphicsEnvironment.isHeadless() )
			return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				JFrame frame = new JFrame("Stand-in updater");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				JLabel label = new JLabel(text, SwingConstants.CENTER);
				label.setBorder(BorderFactory.createEmptyBorder(30, 20, 30, 20));
				frame.add(label);
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
				new Timer(10000, e -> System.exit(0)).start();
			}
		});
	}
}

/*
 * Joins two L6NetMIDI ends over a loopback socket, one backed by a MIDI engine and one without.
 * The bare end must list the engine's ports, open a pair, send a sysex request, get a reply and
 * close. Each end runs its loop on its own thread while the test thread makes blocking calls with
 * timeouts.
 */
package cmn.l6java.midi.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import stubs.standin.StandInGuitar;

public class L6NetMIDITest
{
	private static L6NetMIDI Run(Socket s, L6MIDIJava engine) throws Exception
	{
		L6NetMIDI net = new L6NetMIDI(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()), engine);
		Thread t = new Thread(net::Run, "net MIDI");
		// A daemon thread does not keep the JVM alive if its loop is still reading when the test
		// ends.
		t.setDaemon(true);
		t.start();
		return net;
	}

	@Test(timeout = 60000)
	public void PeerListsOpensAndTalksThroughTheEnginesPorts() throws Exception
	{
		L6MIDIJava.Static_Init(0);
		L6MIDIJava engine = new L6MIDIJava(null);
		// Port 0 lets the system pick a free port; the connect completes against the backlog, so
		// accept can follow it on the same thread.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			Socket near = new Socket(server.getInetAddress(), server.getLocalPort());
			Socket far = server.accept())
		{
			Run(far, engine);
			L6NetMIDI peer = Run(near, null);
			assertTrue(peer.UpdatePorts(10000));
			// Equal lists show the engine's output names crossed the socket to the bare end.
			assertArrayEquals(L6MIDIJava.GetOutNames(), peer.GetOutPorts());
			assertTrue(peer.Open(peer.GetOutPorts()[0], peer.GetInPorts()[0], 10000));
			// asks the guitar for its tuning override, which it answers
			int family = (StandInGuitar.Get().GetDeviceID() == 0x70001) ? 1 : 0;
			peer.SendMIDI(new byte[] { (byte)0xF0, 0, 1, 0x0C, 7, (byte)family, 0x48, 0, (byte)0xF7 });
			assertNotNull(peer.WaitForMIDI(10000));
			assertTrue(peer.Close(10000));
		}
		finally
		{
			// In the finally block the engine is destroyed even when an assertion fails, after the
			// sockets are closed.
			engine.Destroy();
		}
	}
}

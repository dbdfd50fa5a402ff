/*
 * Checks that following a link in a loaded page reports the link's absolute URL to the browser
 * handler. The test writes a one-link page to a temporary directory and loads it. Once progress
 * finishes, it fires the activation event a click would produce and compares the first URL the
 * handler recorded.
 */
package cmn.l6java.browser.L6NativeBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import org.junit.Test;

public class L6NativeBrowserMacTest
{
	@Test
	public void HandlerSeesTheLinkFollowed() throws Exception
	{
		File dir = Files.createTempDirectory("browser").toFile();
		File page = new File(dir, "page.html");
		Files.writeString(page.toPath(), "<html><body><a href=\"next.html\">next</a></body></html>");
		final Vector seen = new Vector();
		final CountDownLatch loaded = new CountDownLatch(1);
		L6NativeBrowser b = new L6NativeBrowser(new L6NativeBrowser.NativeBrowserHandler() {
			public boolean OnBrowseToURL(String url) { seen.add(url); return false; }
			public void OnProgress(int prog, int max) { if(prog == max) loaded.countDown(); }
		});
		assertTrue(b.GoToURL(page.toURI().toURL().toExternalForm()));
		// OnProgress counts the latch down when prog equals max, so this waits up to 10 seconds
		// for the page to finish loading.
		assertTrue(loaded.await(10, TimeUnit.SECONDS));

		// activate the page's link as the pane's link controller does on a click
		JEditorPane pane = (JEditorPane)((JScrollPane)b.getComponent(0)).getViewport().getView();
		HTMLDocument doc = (HTMLDocument)pane.getDocument();
		String href = (String)doc.getIterator(HTML.Tag.A).getAttributes().getAttribute(HTML.Attribute.HREF);
		// The relative href "next.html" is resolved against the document base, giving a sibling
		// file in the temporary directory.
		pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL(doc.getBase(), href)));
		assertEquals(new File(dir, "next.html").toURI().toURL().toExternalForm(), seen.get(0));
	}
}

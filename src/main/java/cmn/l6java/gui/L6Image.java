/*
 * ImageIcon subclass that keeps a text description and counts itself valid only when an image
 * object is present. It can also log each creation, with an estimated memory size, and each
 * finalization. Every constructor except the no-argument one runs Validate and then TrackCreate.
 * paintIcon draws only valid images, and GetMultiplied derives a colour-scaled copy that carries
 * the description plus a suffix.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An ImageIcon with a description, validity check and optional
 * logging of image creation and destruction.
 * 
 */
public class L6Image extends ImageIcon {
	private String m_desc = null;
	private boolean m_valid = false;

	public static boolean TRACK_CREATE_AND_DESTROY = false;

	public L6Image() {
		super();
	}

	public void finalize() {
		TrackDestroy();
	}

	public L6Image(URL location) {
		super(location);
		m_desc = location.toString();
		Validate();
		TrackCreate();
	}

	public L6Image(ImageIcon icon) {
		super();
		// No description is copied from the icon, so m_desc stays null.
		Image img = icon.getImage();
		setImage(img);
		Validate();
		TrackCreate();
	}

	public L6Image(Image image) {
		super(image);
		Validate();
		TrackCreate();
	}

	public L6Image(Image image, String desc) {
		super(image);
		m_desc = desc;
		Validate();
		TrackCreate();
	}

	public L6Image GetMultiplied(final float value, final float alpha) {
		return GetMultiplied(value, value, value, alpha);
	}

	public L6Image GetMultiplied(
			final float r, final float g, final float b, final float a) {
		ImageFilter filter = new RGBImageFilter() {

			public int filterRGB(int x, int y, int argb) {
				// Each channel is scaled and capped at 255: red 200 with r=1.5 gives 300, which is
				// stored as 255.
				int alpha = (int)(a*((argb>>24)&0xff));
				int red = (int)(r*((argb>>16)&0xff));
				int green = (int)(g*((argb>>8)&0xff));
				int blue = (int)(b*(argb&0xff));
				if (alpha>255)
					alpha = 255;
				if (red>255)
					red = 255;
				if (green>255)
					green = 255;
				if (blue>255)
					blue = 255;
				return (alpha<<24)|(red<<16)|(green<<8)|(blue<<0);
			}
		};

		Image img = getImage();
		// Without an image there is nothing to filter, so null is returned instead of an L6Image.
		if (img==null) return null;

		ImageProducer prod = new FilteredImageSource(img.getSource(), filter);
		return new L6Image(
				Toolkit.getDefaultToolkit().createImage(prod),
				(m_desc==null)?null:(m_desc+" (Multiplied)"));
	}

	public L6Image(String filename) {
		super(filename);
		m_desc = filename;
		Validate();
		TrackCreate();
	}

	public L6Image(Class <?> loading_class, String filename) {
		super();
		m_desc = loading_class.getName() + ":" + filename;
		L6Image image = L6ImageLoader.LoadImage(loading_class, filename);
		// If the loader returns null, no image is set, so the icon stays invalid and paintIcon
		// draws nothing.
		if (image!=null) {
			setImage(image.getImage());
			image = null;
		}
		Validate();
		TrackCreate();
	}

	public int Height() {
		return getIconHeight();
	}

	public int Width() {
		return getIconWidth();
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (m_valid) {
			try {
				// The class lock serializes drawing across all L6Image instances; a failure is
				// logged with the description, or with toString when there is none.
				synchronized (L6Image.class) {
					ImageObserver observer = getImageObserver();
					if (observer==null) {
						// With no observer set, the target component gets the image update
						// notifications.
						g.drawImage(getImage(), x, y, c);
					} else {
						g.drawImage(getImage(), x, y, observer);
					}
				}
			}
			catch (Exception e) {
				L6Dbg.pl("Error painting image: "+
						((m_desc==null)?this.toString():m_desc));
			}
		}
	}

	public int SizeInMem() {
		// Estimates four bytes per pixel, so 100x50 gives 20000.
		return Width()*Height()*4;
	}

	private void Validate() {
		m_valid = (getImage()!=null);
	}

	private void TrackCreate() {
		if (TRACK_CREATE_AND_DESTROY) {
			L6Dbg.pl("Image 0x"+Integer.toHexString(System.identityHashCode(this))+
					" loaded: "+m_desc+" - size = "+SizeInMem());
		}
	}

	private void TrackDestroy() {
		if (TRACK_CREATE_AND_DESTROY) {
			L6Dbg.pl("Image 0x"+Integer.toHexString(System.identityHashCode(this))+
					" destroyed: "+m_desc);
		}
	}
}

package dalritor.vg;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.Timer;

/**
* The whole game is in just this one class file. Not very pretty, the graphics
* objects have been made into a couple inner classes. Extra info: "Vector" is
* already a class in java.util so I called mine "Vector2D".
*/
public class VG extends Component implements ActionListener
{
	private static final int TICK_INTERVAL = 10;

	private VG.VGImage m_img_guitar = new VG.VGImage(vgClass == null ? (vgClass =
			VG
					.classForName("dalritor.vg.VG")) : vgClass, "guitar.png");

	private Vector m_objects = new Vector(128);

	public static Random g_rand = new Random();

	private Font m_font = new Font("Verdana", Font.PLAIN, 14);

	public static VG g_game = null;

	Timer m_timer = new Timer(TICK_INTERVAL, this);

	private Player m_player = new Player();

	private boolean m_gameover = false;

	private float m_gameover_time = 0.0f;

	private boolean m_key_left = false, m_key_right = false, m_key_up = false;

	private boolean m_key_down = false;

	private int m_score = 0;

	private int m_level = 1;

	private static final boolean ASTEROID_COLLISION = false;

	// bullet lives for 0.6 of a second
	private static final float BULLET_LIFE = 0.6f;

	// How strongly the shield pushes asteroids away
	private static final float SHIELD_STRENGTH = 0.0035f;

	/**
	* Create a Swing window for the game
	* 
	* @param args
	*/
	public static void main(final String[] args)
	{
		if (g_game == null) g_game = new VG();
		JFrame f = new JFrame("Flying Space Rocks") {

			@Override
			public void dispose()
			{
				g_game.m_timer.stop();
				super.dispose();
				g_game = null;
			}
		};
		final Container content = f.getContentPane();
		content.setLayout(new BorderLayout(0, 0));
		content.add(g_game);
		f.setSize(500, 500);
		f.setLocationRelativeTo(null);
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.setResizable(false);
		f.show();
		g_game.requestFocus();
		// The game must already be in the frame before the level starts, because NewLevel adds
		// rocks through g_game.
		g_game.NewLevel(1);
		g_game.Start();
	}

	/**
	* Show a Swing window for the game w/o needing to go through a Swing
	* reference
	*/
	public static void ShowInstance()
	{
		if (g_game == null)
		{
			main(null);
		}
	}

	/**
	* Catch the controller events.
	*/
	public VG()
	{
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		setFocusable(true);
		Init();
	}

	/**
	* Reset everything for a new game.
	*/
	public void Init()
	{
		m_objects.removeAllElements();
		m_player = new Player();
		AddObject(m_player);
		m_gameover = false;
		m_gameover_time = 0.0f;
		m_key_left = m_key_right = m_key_up = m_key_down = false;
		m_player.m_state = VGObject.OK;
		m_score = 0;
	}

	public void Start()
	{
		m_timer.setRepeats(true);
		m_timer.start();
	}

	public void AddObject(VGObject o)
	{
		m_objects.add(o);
	}

	public void NewLevel(int level)
	{
		m_gameover = false;
		m_gameover_time = 0.0f;
		m_level = level;
		for (int i = 0; i < 2 + m_level; i++)
		{
			// Both the rock count and the rock speed grow with the level. Level 1 gives 3 rocks
			// with speed bound 0.7, and level 4 gives 6 rocks with bound 1.6 per tick.
			Asteroid a = new Asteroid(0.4f + m_level * 0.3f);
			// Deg takes whole turns, not degrees: the argument is multiplied by 2π. The value 360
			// * nextFloat therefore lands on turns between 0 and 360, and with radius 350 every
			// rock spawns on a ring outside the 300-pixel wrap bound. It wraps inward on its first
			// tick.
			a.m_pos.Deg(360.0f * g_rand.nextFloat(), 350.0f);
			g_game.AddObject(a);
		}
	}

	/**
	* Component override. This is called constantly by java to be able to
	* refresh the display. We just pass this up to the entity objects. (We
	* believe in freedom for objects.)
	* 
	* @param g
	*          Graphics object given to us to paint with
	*/
	public void paint(Graphics g)
	{
		final int clientWidth = getWidth(), clientHeight = getHeight();
		final int centerX = clientWidth / 2, centerY = clientHeight / 2;
		Graphics2D g2 = (Graphics2D) g;
		final AffineTransform base_transform = g2.getTransform();
		// Clear the screen
		g2.setColor(Color.black);
		g2.fillRect(0, 0, clientWidth, clientHeight);
		// Set options for nicer graphics
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Center all that follows
		g2.translate(centerX, centerY);
		// Draw all our stuff
		for (int i = 0, ic = m_objects.size(); i < ic; i++)
		{
			VGObject o = (VGObject) m_objects.get(i);
			final float ox = o.m_pos.x, oy = o.m_pos.y;
			g2.translate(ox, oy);
			o.Paint(g2);
			g2.translate(-ox, -oy);
		}
		// Draw the hud
		// Now draw all the text over-top
		g2.setFont(m_font);
		// Un-center everything
		g2.setTransform(base_transform);
		// Show the current level, score
		g2.setColor(Color.green);
		g2
				.drawString(new StringBuffer().append("Level ").append(m_level).append(
					" - Score: ").append(m_score).toString(), 10, 30);
		// Show the shield charge indicator (property of the player)
		g2.setColor(m_player.m_shield_charging ? Color.gray : Color.blue);
		// The bar is 100 pixels for a full charge, so a charge of 0.35 fills 35 pixels.
		g2.fillRect(10, 40, (int) (100 * m_player.m_shield_charge), 10);
		g2.setColor(Color.white);
		g2.drawRect(10, 40, 100, 10);
		// Did we die? Show a message. (Pressing space once it has been
		// shown for two seconds starts a new game)
		if (m_gameover)
		{
			// setTransform reset the earlier centering, so it has to be applied again for the
			// message.
			g2.translate(centerX, centerY);
			g2.setColor(Color.red);
			g2.drawString("Game Over", -35, 10);
		}
	}

	/**
	* The game engine, called by the timer to make things move along: moves all
	* the ships, bullets, asteroids, & explosions.
	* 
	* @param dt
	*          delta (in seconds)
	*/
	public void Tick(float dt)
	{
		// Objects wrap 50 pixels beyond each screen edge, so sprites leave fully before
		// reappearing. On the 500 wide window that means a wrap at about x = ±300, jumping by 600.
		final float left = getWidth() / 2 + 50, top = getHeight() / 2 + 50;
		m_player.m_rot_v = 0;
		if (m_key_left)
		{
			m_player.m_rot_v -= 0.1f;
		}
		if (m_key_right)
		{
			m_player.m_rot_v += 0.1f;
		}
		int a_count = 0;
		// Every pair is tested in both orders, so each side gets its own Interact call. Objects
		// added during this pass, such as bullets or asteroid fragments, sit past ic and are
		// neither ticked nor tested until the next tick.
		for (int i = 0, ic = m_objects.size(); i < ic; i++)
		{
			VGObject a = (VGObject) m_objects.get(i);
			for (int j = 0; j < ic; j++)
			{
				if (j != i)
				{
					VGObject b = (VGObject) m_objects.get(j);
					// Only the partner's DESTROY state is checked. An object already marked
					// DESTROY still runs its own Interact and Tick this pass, and is removed only
					// by the sweep below.
					if ((b.m_state != VGObject.DESTROY) && a.HitTest(b))
					{
						a.Interact(b);
					}
				}
			}
			a.Tick(dt);
			// Screen wrap
			if (a.m_pos.x < -left)
			{
				a.m_pos.x += left * 2;
			}
			else if (a.m_pos.x > left)
			{
				a.m_pos.x -= left * 2;
			}
			if (a.m_pos.y < -top)
			{
				a.m_pos.y += top * 2;
			}
			else if (a.m_pos.y > top)
			{
				a.m_pos.y -= top * 2;
			}
			if (a instanceof Asteroid)
			{
				++a_count;
			}
		}
		// Clean up dead objects (Using an Iterator like this allows removing
		// while iterating, while using a "for(Object:list)" does not)
		for (Iterator o = m_objects.iterator(); o.hasNext();)
		{
			if (((VGObject) o.next()).m_state == VGObject.DESTROY)
			{
				o.remove();
			}
		}
		// Player cleared all asteroids?
		if (a_count == 0)
		{
			NewLevel(m_level + 1);
		}
		// Count how long the GO message has been shown (for user to read!)
		if (m_gameover)
		{
			m_gameover_time += dt;
		}
		// Refresh screen (will cause a call to paint())
		repaint();
		// Sync up the display
		java.awt.Toolkit.getDefaultToolkit().sync();
	}

	/**
	* Event call-in for the timer. Just call our "Tick()" for the
	* game-processing.
	* 
	* @param e
	*          Event
	*/
	public void actionPerformed(ActionEvent e)
	{
		e.getActionCommand();
		Tick(TICK_INTERVAL / 1000.0f);
	}

	protected void processKeyEvent(KeyEvent e)
	{
		final int id = e.getID();
		final int keycode = e.getKeyCode();
		// Only key-pressed and key-released events reach the switch. Auto-repeat presses just set
		// the flag to true again.
		boolean isdown = (id != KeyEvent.KEY_RELEASED);
		if ((id == KeyEvent.KEY_PRESSED) || (id == KeyEvent.KEY_RELEASED))
		{
			switch (keycode)
			{
				case (KeyEvent.VK_LEFT):
					m_key_left = isdown;
					break;
				case (KeyEvent.VK_RIGHT):
					m_key_right = isdown;
					break;
				case (KeyEvent.VK_UP):
					m_player.m_thrusting = isdown;
					break;
				case (KeyEvent.VK_DOWN):
					m_player.m_shielding = isdown;
					break;
				case KeyEvent.VK_SPACE:
					m_player.m_firing = isdown;
					// The restart needs more than 2 s of game-over time, counted from when the
					// player is destroyed. Space also sets the fire flag on the fresh player.
					if (m_gameover_time > 2.0f)
					{
						// Two seconds of being destroyed? Restart.
						Init();
						NewLevel(1);
					}
					break;
			}
		}
	}






	static Class vgClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException x)
		{
			// An absent game class is turned into an Error, so static setup fails without needing
			// a checked exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}

	public static abstract class VGObject
	{
		public float m_radius = 1.0f;

		public Vector2D m_pos = new Vector2D();

		public Vector2D m_vel = new Vector2D();

		public static final int OK = 0;

		public static final int DESTROY = 1;

		public int m_state = OK;

		public int Tick(float dt)
		{
			m_pos.Add(m_vel);
			return m_state;
		}

		public boolean HitTest(VGObject b)
		{
			final float min_dist = m_radius + b.m_radius;
			final float dx = m_pos.x - b.m_pos.x;
			if ((dx > -min_dist) && (dx < min_dist))
			{
				final float dy = m_pos.y - b.m_pos.y;
				if ((dy > -min_dist) && (dy < min_dist))
				{
					return (dx * dx) + (dy * dy) < (min_dist * min_dist);
				}
			}
			return false;
		}

		public abstract void Paint(Graphics2D g);

		public void Interact(VGObject b)
		{
		}
	}






	private static class Player extends VGObject
	{
		private float m_rot = 0.0f;

		private float m_rot_v = 0.0f;

		private float m_rot_v2 = 0;

		private float m_firetimer = 0.0f;

		private boolean m_firing = false;

		private boolean m_exploding = false;

		private boolean m_shielding = false;

		private boolean m_shield_charging = false;

		public float m_shield_charge = 1.0f;

		public float m_shield_anim = 0.0f;

		private float m_expsize = 0.0f;

		private boolean m_thrusting = false;

		private VGImage m_img = new VGImage(getClass(), "guitar.png");

		private Vector2D m_dir = new Vector2D();

		public static float THRUST_AMOUNT = 0.08f;

		public static float SHIELD_ON_TC = 1.0f;

		public static float SHIELD_CHARGE_TC = 1.0f / 3.0f;

		public Player()
		{
			m_radius = 30.0f;
		}

		public int Tick(float dt)
		{
			// Rotate based on the current inertia
			m_rot_v2 += (m_rot_v - m_rot_v2) * 0.1f;
			m_rot += m_rot_v2;
			// Set the current "direction" = compute the ship facing
			m_dir.Rad(m_rot, 1.0f);
			// "Compute" a firing event (fire bullet if we have not fired
			// too recently and our trigger is down)
			if (m_firetimer > 0)
			{
				m_firetimer -= dt;
			}
			else if (m_firing && !m_exploding)
			{
				Fire();
			}
			// "Compute" a thrusting event (if not exploded)
			if (m_thrusting && !m_exploding)
			{
				m_vel.AddScaled(m_dir, THRUST_AMOUNT);
			}
			// "Compute" explosion expansion (more boom!)
			if (m_exploding) m_expsize += dt * 800;
			if (m_expsize > 90)
			{
				m_state = DESTROY;
				g_game.m_gameover = true;
			}
			// "Compute" the shield power level, draining while the shield is on
			if (m_shielding && !m_shield_charging)
			{
				m_shield_charge -= dt * SHIELD_ON_TC;
				if (m_shield_charge <= 0)
				{
					m_shield_charging = true;
				}
			}
			else
			// slowly re-power the shield bar
			if (m_shield_charge < 1.0f)
			{
				m_shield_charge += dt * SHIELD_CHARGE_TC;
				if (m_shield_charge >= 1.0)
				{
					m_shield_charge = 1.0f;
					m_shield_charging = false;
				}
			}
			// The shield circle eases 30% per tick toward fully on or fully off. Paint hides it
			// below 0.01.
			m_shield_anim += (((m_shielding && !m_shield_charging) ? 1.0f : 0) - m_shield_anim) * 0.3f;
			return super.Tick(dt);
		}

		public void Paint(Graphics2D g)
		{
			if (m_exploding)
			{
				// show explosion circle
				g.setColor(Color.red);
				g.fillArc((int) -m_expsize, (int) -m_expsize, (int) (m_expsize * 2),
					(int) (m_expsize * 2), 0, 360);
			}
			else
			{
				g.rotate(m_rot);
				m_img.PaintCentered(g, 0, 0);
				if (m_shield_anim > 0.01f)
				{
					// show shield circle
					int size = (int) ((m_radius * 1.8f) * m_shield_anim);
					int arc_offset = 0, arc_size = 360;
					g.setColor(Color.blue);
					g.drawArc(-size, -size, size * 2, size * 2, arc_offset, arc_size);
					++size;
					g.setColor(Color.white);
					g.drawArc(-size, -size, size * 2, size * 2, arc_offset, arc_size);
				}
				g.rotate(-m_rot);
			}
		}

		public void Fire()
		{
			// tweak this to change the fire rate
			m_firetimer += 0.1f;
			// Create and setup a new bullet
			Bullet b = new Bullet();
			b.m_pos.Copy(m_pos);
			// The bullet spawns 40 pixels ahead, beyond the ship's radius of 30, so it does not
			// start out overlapping the ship.
			b.m_pos.AddScaled(m_dir, 40.0f);
			b.m_vel.Set(0, 0);
			b.m_vel.AddScaled(m_dir, 9.5f);
			b.m_vel.Add(m_vel);
			g_game.AddObject(b);
		}

		public void Interact(VGObject b)
		{
			if (b instanceof Asteroid)
			{
				Asteroid a = (Asteroid) b;
				// While the shield is up, a touching asteroid is nudged away on every tick of
				// contact, in proportion to its offset. At 60 pixels apart, that adds 0.21 per
				// tick.
				if ((m_shielding) && (!m_shield_charging))
				{
					// push the asteroid away from the ship
					final float force = SHIELD_STRENGTH;
					a.m_vel.x += (a.m_pos.x - m_pos.x) * force;
					a.m_vel.y += (a.m_pos.y - m_pos.y) * force;
				}
				else
				{
					m_exploding = true;
					m_vel.Set(0, 0);
				}
			}
		}
	}






	private static class Asteroid extends VGObject
	{
		private float m_rot = 0.0f;

		private float m_spinrate_extra = 0.0f;

		private float m_speed = 0.0f;

		private float m_spinrate = (g_rand.nextFloat() * 2.0f - 1.0f) * 4.0f;

		private VGImage m_img = null;

		private VGImage m_img_3 = new VGImage(getClass(), "stomp.png");

		private VGImage m_img_2 = new VGImage(getClass(), "stomp2.png");

		private VGImage m_img_1 = new VGImage(getClass(), "stomp3.png");

		private float m_collide_time = 0.0f;

		private int m_size = 3;

		public Asteroid(float speed)
		{
			m_speed = speed;
			m_vel.x = (g_rand.nextFloat() * 2.0f - 1.0f) * m_speed;
			m_vel.y = (g_rand.nextFloat() * 2.0f - 1.0f) * m_speed;
			SetSize(3);
		}

		public int Tick(float dt)
		{
			m_rot += m_spinrate * dt + m_spinrate_extra;
			m_spinrate_extra *= 0.95f;
			m_collide_time += dt;
			return super.Tick(dt);
		}

		public void Paint(Graphics2D g)
		{
			g.rotate(m_rot);
			if (m_img != null) m_img.PaintCentered(g, 0, 0);
			g.rotate(-m_rot);
		}

		public void Break()
		{
			final float split_speed = 1.0f;
			if (m_size <= 1)
			{
				// Size 1 rocks vanish. Larger rocks shrink in place and add two siblings, so one
				// break turns one rock into three of the next size down.
				m_state = VGObject.DESTROY;
			}
			else
			{
				m_vel.Scale(0.5f);
				final int nsize = m_size - 1;
				SetSize(nsize);
				m_spinrate_extra = (m_spinrate > 0 ? split_speed : -split_speed) * 0.3f;
				for (int i = 0; i < 2; i++)
				{
					Asteroid a = new Asteroid(m_speed);
					a.m_collide_time = 0;
					a.SetSize(nsize);
					a.m_pos.Copy(m_pos);
					a.m_vel.Copy(m_vel);
					a.m_vel.x += (g_rand.nextFloat() * 2.0f - 1.0f) * split_speed;
					a.m_vel.y += (g_rand.nextFloat() * 2.0f - 1.0f) * split_speed;
					g_game.AddObject(a);
				}
				m_collide_time = 0;
				m_vel.x += g_rand.nextFloat() * 2.0f - 1.0f;
				m_vel.y += g_rand.nextFloat() * 2.0f - 1.0f;
			}
		}

		public void SetSize(int size)
		{
			m_size = size;
			switch (m_size)
			{
				case (1):
					m_radius = 10;
					m_img = m_img_1;
					break;
				case (2):
					m_radius = 30;
					m_img = m_img_2;
					break;
				// Any size other than 1 or 2 is treated as a large rock.
				default:
					m_radius = 50;
					m_img = m_img_3;
					break;
			}
		}

		public void Interact(VGObject b)
		{
		}
	}






	private static class Bullet extends VGObject
	{
		private float m_life = BULLET_LIFE;

		private boolean m_exploding = false;

		private float m_expsize = 0.0f;

		public Bullet()
		{
			m_radius = 1.0f;
		}

		public int Tick(float dt)
		{
			m_life -= dt;
			if (m_life < 0) m_state = VGObject.DESTROY;
			if (m_exploding)
			{
				m_expsize += dt * 700;
			}
			return super.Tick(dt);
		}

		public void Paint(Graphics2D g)
		{
			if (m_exploding)
			{
				g.setColor(Color.orange);
				final int sz = (int) m_expsize;
				g.fillArc((int) -sz, (int) -sz, (int) (m_expsize * 2),
					(int) (m_expsize * 2), 0, 360);
			}
			else
			{
				g.setColor(Color.white);
				g.fillArc(-2, -2, 4, 4, 0, 360);
			}
		}

		public void Interact(VGObject b)
		{
			if (!m_exploding)
			{
				if (b instanceof Asteroid)
				{
					// tweak this to change the number of points
					// for hitting an asteroid
					Asteroid a = (Asteroid) b;
					// Points rise as rocks get smaller. Sizes outside 1 to 3 score nothing.
					switch (a.m_size)
					{
						case (1):
							g_game.m_score += 20;
							break;
						case (2):
							g_game.m_score += 15;
							break;
						case (3):
							g_game.m_score += 10;
							break;
					}
					a.Break();
					m_exploding = true;
					m_vel.Set(0, 0);
					// After a hit the bullet stays only long enough to show a short flash before
					// it is destroyed.
					m_life = 0.05f;
				}
			}
		}
	}






	public static class Vector2D
	{
		public float x = 0, y = 0;

		public Vector2D()
		{
			this(0, 0);
		}

		public Vector2D(float mx, float my)
		{
			x = mx;
			y = my;
		}

		public Vector2D(Vector2D v)
		{
			Copy(v);
		}

		public void Rad(float r, float length)
		{
			x = (float) Math.sin(r) * length;
			y = -(float) Math.cos(r) * length;
		}

		public void Deg(float d, float length)
		{
			Rad((float) (d * Math.PI * 2.0f), length);
		}

		public Vector2D Copy(Vector2D v)
		{
			x = v.x;
			y = v.y;
			return this;
		}

		public Vector2D Set(float mx, float my)
		{
			x = mx;
			y = my;
			return this;
		}

		public Vector2D Add(Vector2D v)
		{
			x += v.x;
			y += v.y;
			return this;
		}

		public Vector2D AddScaled(Vector2D v, float s)
		{
			x += v.x * s;
			y += v.y * s;
			return this;
		}

		public Vector2D Scale(float s)
		{
			x *= s;
			y *= s;
			return this;
		}

		public float Mag()
		{
			return (float) Math.sqrt(x * x + y * y);
		}

		public float Mag2()
		{
			return x * x + y * y;
		}

		public float Angle()
		{
			return (float) Math.atan2(x, y);
		}

		public float Dot(Vector2D v)
		{
			return (v.x * x + v.y * y);
		}
	}






	public static class VGImage extends ImageIcon
	{
		public int m_w = 0;

		public int m_h = 0;

		public VGImage(Class base, String name)
		{
			super(base.getResource(name));
			m_w = getIconWidth();
			m_h = getIconHeight();
		}

		public void Paint(Graphics2D g, int x, int y)
		{
			paintIcon(null, g, x, y);
		}

		public void PaintCentered(Graphics2D g, int x, int y)
		{
			paintIcon(null, g, x - m_w / 2, y - m_h / 2);
		}

		public void Paint(Graphics2D g, int x, int y, Composite comp)
		{
			Composite oc = g.getComposite();
			g.setComposite(comp);
			paintIcon(null, g, x, y);
			g.setComposite(oc);
		}
	}
}

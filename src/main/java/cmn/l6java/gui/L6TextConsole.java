/*
 * Shows scrolling text as a fixed ring of lines painted from the top down. PrintChar appends to
 * the current line, and a newline or NUL moves to the next slot. NextLine clears that slot and
 * moves the first displayed line forward so the current line stays within the visible count. paint
 * recomputes that count from the component height, and main runs a demo that prints random lines
 * forever.
 */
package cmn.l6java.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.WindowConstants;

public class L6TextConsole extends JComponent
{
  /**
   * Ring of num_lines slots; null slots draw nothing.
   */
  private String[] m_linebuffer = null;
  /**
   * Slot being written, which is always the last line drawn.
   */
  private int m_current_line = 0;
  private int m_line_height = 14;

  private int m_first_displayed_line = 0;
  /**
   * Recomputed by each paint from the height; NextLine uses the latest value.
   */
  private int m_num_vertical_lines = 20;

  private Font m_font = new Font("Courier", Font.PLAIN, 12);
  private Color m_background_color = Color.black;
  private Color m_text_color = Color.lightGray;


  /**
   * Endless demo printing random characters 0 to 126; codes 0 and 10 start new lines.
   */
  public static void main(String[] args)
  {
    L6Frame frame = new L6Frame.DefaultFrame(WindowConstants.EXIT_ON_CLOSE);
    frame.GetPanel().SetBorderLayout();

    L6TextConsole console = new L6TextConsole(128);
    console.setSize(300, 300);
    console.setPreferredSize(console.getSize());
    frame.GetPanel().Add(console);

    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.show();

    StringBuffer line = new StringBuffer(128);

    int i = 0;

    while (true)
    {
      line.setLength(0);

      int k = (int)(Math.random()*127.0);

      for (int j = 0 ; j < k ; j++)
      {
        char c = (char)((int)(Math.random()*127.0));
        console.PrintChar(c);
      }

      console.PrintChar('\n');

      Thread.yield();

      i++;
    }

  }


  public L6TextConsole(int num_lines)
  {
    InitBuffer(num_lines);
  }


  public void PrintLine(String text)
  {
    // Replaces the whole current line, then advances.
    m_linebuffer[m_current_line] = text;
    NextLine();
    repaint();
  }

  private void NextLine()
  {
    m_current_line++;
    if (m_current_line >= m_linebuffer.length) m_current_line = 0;

    // Once the ring has wrapped, the slot reused here holds the oldest line.
    m_linebuffer[m_current_line] = "";

    // E.g. first=0, current=21 and 20 visible lines give dist=1, so the first displayed line
    // becomes 1.
    int dist = LineDist(m_first_displayed_line, m_current_line) - m_num_vertical_lines;

    if (dist > 0)
    {
      m_first_displayed_line += dist;
      while (m_first_displayed_line >= m_linebuffer.length) m_first_displayed_line -= m_linebuffer.length;
    }
  }

  public void PrintChar(char c)
  {
    if (c == '\n' || c == '\0')
    {
      NextLine();
    }
    else
    {
      String current = m_linebuffer[m_current_line];

      if (current == null) current = "";

      m_linebuffer[m_current_line] = current + c;
    }
    repaint();
  }

  private void InitBuffer(int num_lines)
  {
    m_linebuffer = null;
    m_linebuffer = new String[num_lines];
  }


  public void paint(Graphics g)
  {
    int lines = m_linebuffer.length;
    int line = m_first_displayed_line;

    int w = getWidth();
    int h = getHeight();


    m_num_vertical_lines = h / m_line_height;
    // Kept at most two below the buffer size so the window never spans the whole ring; e.g. a
    // height of 300 gives 21 lines, but a 10-line buffer caps it at 8.
    if (m_num_vertical_lines >= lines - 1) m_num_vertical_lines = lines - 2;

    g.setColor(m_background_color);
    g.fillRect(0, 0, w, h);

    g.setColor(m_text_color);
    g.setFont(m_font);

    int y = m_line_height;
    // Drawing stops once y passes one line beyond the height, or when the current line has been
    // drawn.
    int swath_dist = h + m_line_height;
    String text = null;

    do
    {
      text = m_linebuffer[line];
      if (text != null) g.drawString(text, 0, y);

      if (line == m_current_line) break;

      line++;
      y += m_line_height;
      if (line >= lines) line = 0;
    }
    while (y <= swath_dist);
  }


  /**
   * Forward distance from x to y around the ring, e.g. a length of 128 with x=120 and y=5 gives
   * 13.
   */
  private final int LineDist(int x, int y)
  {
    if (x <= y)
      return y - x;
    else
      return m_linebuffer.length - (x - y);
  }

}

/*
 * Draws the combined magnitude response of a set of equalizer bands on a log-frequency, linear-dB
 * plot, and lets the user pick and drag band handles. Each EQBand turns its type, frequency, Q and
 * gain into normalized filter coefficients. CalculateResponse multiplies every band's linear
 * magnitude at log-spaced frequencies into m_curve and converts it to dB. paint resamples that
 * curve across the component width, draws the handles and records their pixel positions, which
 * mousePressed later hit-tests. Drags only report frequency and gain to the handler. SetBand and
 * SetRange neither recompute nor repaint, so callers follow them with CalculateResponse and a
 * repaint.
 */
package cmn.l6java.gui.editorcontrols;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class L6EQGraph extends JComponent implements MouseListener, MouseMotionListener {
    
	/**
	 * Used both to design the coefficients and to evaluate the response. Because MagResponse takes
	 * cosines and sines of 2*pi*f/SAMPLE_RATE, a frequency above half this rate gives the same
	 * magnitude as SAMPLE_RATE minus that frequency.
	 */
	private float SAMPLE_RATE = 39062.5f;
	
    // Interface
    public interface EQCurveDisplayHandler {
        
        /**
         * Called from mousePressed with the index of the handle nearest the press; m_selected_band
         * changes only through SelectBand.
         */
        public void OnEQBandSelected(int band);
        /**
         * Called on every drag with m_selected_band, which may not be the band just pressed, plus
         * the frequency and gain under the pointer; no band is changed here.
         */
        public void OnEQBandDragged(int band, float frequency, float gain);
        
    }
    
    // Equalizer Band
    
    public class EQBand {
        
        /**
         * These values match the switch cases in Set; any other type falls to the default branch,
         * a flat unity filter.
         */
        public static final int PEAKING = 1;
        public static final int HIGH_SHELVING = 2;
        public static final int LOW_SHELVING = 3;
        
        private int m_type = PEAKING;
        private float m_freq = 1000.0f;
        private float m_Q = 1.0f;
        private float m_gain = 0.0f;
        
        /**
         * Coefficients divided by norm; MagResponse evaluates them as (b0 + b1 z^-1 + b2 z^-2) /
         * (1 - a1 z^-1 - a2 z^-2).
         */
        private double m_b0, m_b1, m_b2, m_a1, m_a2;
        
        public EQBand(int type, float freq, float Q, float gain) {
            Set(type, freq, Q, gain);
        }
        
        /**
         * Rebuilds the coefficients from scratch on each call; theta_c is pi*f/fs, temp is its
         * tangent, and temp2 is the linear gain, e.g. 6 dB gives about 1.995; at 1000 Hz theta_c
         * is about 0.0804 and temp about 0.0806.
         */
        public void Set(int type, float freq, float Q, float gain) {
            m_type = type;
            m_freq = freq;
            m_Q = Q;
            m_gain = gain;
            
            double b0 = 1.0, b1 = 0.0, b2 = 0.0, a1 = 0.0, a2 = 0.0, norm;
            
            double theta_c = Math.PI * m_freq / SAMPLE_RATE;
            double temp = Math.tan(theta_c);
            double temp2 = Math.pow(10.0, m_gain / 20.0f);
            
            switch(type) {
            case 1: // Peaking
                {
                    // With gain 0 and Q 1, g is 1, so b0 equals norm, a1 is -b1 and a2 is -b2;
                    // numerator and denominator then match and the band is flat at 0 dB.
                    double g = Math.sqrt(temp2 / m_Q);
                    norm = 1.0 + temp / (g * m_Q) + (temp * temp);
                    b0 = 1.0 + temp * g + (temp * temp);
                    b1 = 2.0 * ((temp * temp) - 1.0);
                    b2 = 1.0 - temp * g + (temp * temp);
                    a1 = -b1;
                    a2 = (temp / (g * m_Q)) - 1.0 - (temp * temp);
                }
                break;
            case 2: // High Shelf
                {
                    double freq2;
                    
                    // Boost and cut take separate branches; each clamps its normalized frequency
                    // to 0.499 so the tangent argument stays below pi/2, and 1/tan gives the
                    // cotangent. Both shelves are first order, so b2 and a2 are zero.
                    if(temp2 >= 1.0) {
                        freq2 = temp2*m_freq/SAMPLE_RATE;
                        if(freq2 > 0.499) freq2 = 0.499;
                        freq2 = 1.0 / Math.tan(Math.PI * freq2);
                        temp = 1.0 / Math.tan(theta_c);
                    }
                    else {
                        freq2 = 1.0 / Math.tan(Math.PI * m_freq / SAMPLE_RATE);
                        temp = (m_freq / SAMPLE_RATE) / temp2;
                        if(temp > 0.499) temp = 0.499;
                        temp = 1.0 / Math.tan(Math.PI * temp);
                    }
                    b0 = 1.0 + temp;
                    b1 = 1.0 - temp;
                    a1 = freq2 - 1.0;
                    b2 = 0.0;
                    a2 = 0.0;
                    norm = 1.0 + freq2;
                }
                break;
            case 3: // Low Shelf
                {
                    double freq2;
                    
                    // Same two-branch shape as the high shelf, but the numerator is scaled by
                    // temp2 so the gain lands below the corner frequency.
                    if(temp2 <= 1.0) {
                        freq2 = 1.0 / Math.tan(Math.PI * m_freq / SAMPLE_RATE);
                        temp = 1.0 / Math.tan(Math.PI * temp2 * m_freq / SAMPLE_RATE);
                    }
                    else {
                        freq2 = 1.0 / Math.tan(Math.PI * m_freq / temp2 / SAMPLE_RATE);
                        temp = 1.0 / Math.tan(Math.PI * m_freq / SAMPLE_RATE);
                    }
                    b0 = temp2 * (1.0 + temp);
                    b1 = temp2 * (1.0 - temp);
                    a1 = freq2 - 1.0;
                    b2 = 0.0;
                    a2 = 0.0;
                    norm = 1.0 + freq2;
                }
                break;
            default:
                b0 = 1.0;
                b1 = b2 = 0.0;
                a1 = a2 = 0.0;
                norm = 1.0;
            }
            
            // Dividing by norm makes the leading denominator coefficient 1, which MagResponse
            // relies on by using a literal 1.
            m_b0 = b0 / norm;
            m_b1 = b1 / norm;
            m_b2 = b2 / norm;
            m_a1 = a1 / norm;
            m_a2 = a2 / norm;
        }
        
        /**
         * Evaluates |H| on the unit circle at w = 2*pi*f/SAMPLE_RATE as the length of the complex
         * numerator over the length of the complex denominator; the result is linear, not dB.
         */
        float MagResponse(float f) {
            
            double norm = Math.PI * (f / (SAMPLE_RATE / 2.0f));
            
            double h_num_real = m_b0 + m_b1 * Math.cos(norm) + m_b2 * Math.cos(2 * norm);
            double h_num_img = m_b1 * Math.sin(norm) + m_b2 * Math.sin(2 * norm);
            double h_den_real = 1 - m_a1 * Math.cos(norm) - m_a2 * Math.cos(2 * norm);
            double h_den_img = -m_a1 * Math.sin(norm) - m_a2 * Math.sin(2 * norm);
            
            double den = Math.pow(h_den_real, 2) + Math.pow(h_den_img, 2);
            
            if(den < 0.0) den = 0.0;
            
            den = Math.sqrt(den);
            
            double fResult = Math.sqrt(Math.pow(h_num_real, 2) + Math.pow(h_num_img, 2)) / den;
            
            return (float)fResult;
        }
        
    };
    
    /**
     * Natural log of 10, so Log10 computes ln(i)/ln(10); zero gives negative infinity.
     */
    private static double LOG10 = 2.30258509299;
    
    private static double Log10(double i) {
        return Math.log(i) / LOG10;
    }
    
    //====================================================================================
    
    private EQBand m_bands[] = null;
    /**
     * Written by paint and read by mousePressed; every point stays at (0, 0) until the first
     * paint.
     */
    private Point m_band_points[] = null;
    /**
     * Holds dB values at log-spaced frequencies from m_lower_freq upward; all zero until
     * CalculateResponse runs.
     */
    private float m_curve[] = null;
    
    private float m_upper_dB = 10.0f;
    private float m_lower_dB = -10.0f;
    private float m_lower_freq = 15.0f;
    private float m_upper_freq = 22000.0f;
    
    /**
     * These copy the display range only at construction; SetRange does not move them.
     */
    private float m_upper_grid_dB = m_upper_dB;
    private float m_lower_grid_dB = m_lower_dB;
    private float m_upper_grid_freq = m_upper_freq;
    private float m_lower_grid_freq = m_lower_freq;
    
    private int m_selected_band = 0;
    
    private EQCurveDisplayHandler m_handler = null;
    
    private boolean m_dragging_band = false;
    private boolean m_grid_visible = false;
    
    private Color m_curve_color = Color.red;
    private Color m_band_handle_color = Color.black;
    private Color m_selected_band_handle_color = Color.black;
    private Color m_zero_db_line_color = Color.black;
    /**
     * When null, no grid is drawn even if the grid is set visible.
     */
    private Color m_grid_color = null;
    
    /**
     * Every band starts as a peaking filter at 1000 Hz with 0 dB gain, so the first calculated
     * curve is flat. curve_length must be at least 1, because paint reads m_curve through
     * Interpolate.
     */
    public L6EQGraph(EQCurveDisplayHandler handler, int number_of_bands, int curve_length) {
        m_handler = handler;
        m_curve= new float[curve_length];
        
        m_bands = new EQBand[number_of_bands];
        m_band_points = new Point[number_of_bands];
        
        for(int i = 0; i < number_of_bands; i++) {
            m_band_points[i] = new Point(0, 0);
            m_bands[i] = new EQBand(EQBand.PEAKING, 1000.0f, 1.0f, 0.0f);
        }
        
        // Left non-opaque, paint skips the background fill.
        setOpaque(false);
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    public void SetCurveColor(Color c) {
        m_curve_color = c;
        repaint();
    }
    public void SetGridColor(Color c) {
        m_grid_color = c;
        repaint();
    }
    public void SetBandHandleColor(Color c) {
        m_band_handle_color = c;
        repaint();
    }
    public void SetSelectedBandHandleColor(Color c) {
        m_selected_band_handle_color = c;
        repaint();
    }
    public void SetZeroDBLineColor(Color c) {
        m_zero_db_line_color = c;
        repaint();
    }
    
    public void SelectBand(int band) {
        m_selected_band = band;
        repaint();
    }
    
    /**
     * An out-of-range index is silently ignored.
     */
    public void SetBand(int index, int type, float freq, float Q, float gain) {
        if(index < 0 || index >= m_bands.length)
            return;
        m_bands[index].Set(type, freq, Q, gain);
    }
    
    /**
     * Both frequencies must be positive because they go through logarithms. The curve is sampled
     * against the range in force at the last CalculateResponse, so call it again after changing
     * this.
     */
    public void SetRange(float lower_freq, float upper_freq, float lower_dB, float upper_dB) {
        m_lower_freq = lower_freq;
        m_upper_freq = upper_freq;
        m_lower_dB = lower_dB;
        m_upper_dB = upper_dB;
    }
    
    /**
     * These limits only filter which grid lines are drawn; their positions still come from the
     * display range.
     */
    public void SetGridRange(float lower_freq, float upper_freq, float lower_dB, float upper_dB) {
        m_lower_grid_freq = lower_freq;
        m_upper_grid_freq = upper_freq;
        m_lower_grid_dB = lower_dB;
        m_upper_grid_dB = upper_dB;
    }
    
    public void SetGridVisible(boolean visible) {
        m_grid_visible = visible;
        repaint();
    }
    
    /**
     * Sample i sits at exp(log_min + i/size * (log_max - log_min)), so the last sample falls just
     * short of m_upper_freq. For example, size 2 over 15 to 22000 Hz samples 15 Hz and about 574.5
     * Hz. The method is synchronized with paint, so paint never reads a half-built curve.
     */
    public synchronized void CalculateResponse() {
        
        final int size = m_curve.length;
        final int number_of_bands = m_bands.length;
        
        final double freq_step = 1.0f / size;
        final double log_min_freq = Math.log(m_lower_freq);
        final double log_max_freq = Math.log(m_upper_freq);
        
        // Calculate response
        for(int i = 0; i < size; i++) m_curve[i] = 1.0f;
        
        for(int i = 0; i < size; i++) {
            final float freq = (float)Math.exp(log_min_freq + freq_step * i * (log_max_freq - log_min_freq));
            for(int j = 0; j < number_of_bands; j++) {
                // Multiplying linear magnitudes is the same as adding the bands' dB responses.
                m_curve[i] *= m_bands[j].MagResponse(freq);
            }
        }
        
        // Convert to dB
        for(int i = 0; i < size; i++)
            m_curve[i] = (float)(20.0 * Log10(m_curve[i]));
    }
    
    /**
     * y_scale is pixels per dB and x_scale is curve samples per pixel, e.g. 512 samples over 256
     * pixels gives 2.0.
     */
    public synchronized void paint(Graphics g) {
        
        final int size = m_curve.length;
        final int dimx = getWidth();
        final int dimy = getHeight();
        final float y_scale = dimy / (m_upper_dB - m_lower_dB);
        final float x_scale = (float)size / (float)dimx;
        
        int y_value = 0;
        int last_x = 0;
        int last_y = 0;
        
        // Opaque
        if(isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, dimx, dimy);
        }
        
        // Grid
        if(m_grid_visible && m_grid_color != null) {
            g.setColor(m_grid_color);
            PaintGrid(g);
        }
        
        // 0dB line
        g.setColor(m_zero_db_line_color);
        int y = dB_to_Y(0.0f);
        g.drawLine(0, y, dimx, y);
        
        // Draw curve
        g.setColor(m_curve_color);
        
        for(int i = 0; i < dimx; i++) {
            float sample = Interpolate(x_scale * i, m_curve);
            last_y = y_value;
            // Inverts y so higher dB is nearer the top, matching dB_to_Y.
            y_value = (int)(dimy - ((sample - m_lower_dB) * y_scale));
            
            // The first pixel only sets the start point of the polyline.
            if(i > 0)
                g.drawLine(last_x, last_y, i, y_value);
            
            last_x = i;
        }
        
        // Draw bands
        int number_of_bands = m_bands.length;
        for(int i = 0; i < number_of_bands; i++) {
            
            boolean selected = (i == m_selected_band);
            
            g.setColor(selected ? m_selected_band_handle_color : m_band_handle_color);
            
            char[] band_number = {' '};
            // Only the first digit is drawn, so band 10 is labeled "1".
            band_number[0] = Integer.toString(i + 1).charAt(0);
            
            float frequency = m_bands[i].m_freq;
            float gain = m_bands[i].m_gain;
            int band_x = Freq_to_X(frequency);
            int band_y = dB_to_Y(gain);
            
            // Update point
            m_band_points[i].setLocation(band_x, band_y);
            
            // Draw band point
            if(selected) {
                // A filled 7-pixel dot marks the selected band and a 5-pixel outline marks the
                // others, both centered on the point.
                g.fillOval(band_x - 3, band_y - 3, 7, 7);
            }
            else {
                g.drawOval(band_x - 2, band_y - 2, 5, 5);
            }
            
            // Draw band number
            g.drawChars(band_number, 0, 1, band_x - 1, band_y - 3);
        }
    }
    
    /**
     * These three helpers keep one significant digit: for 345, a is 100, so floor gives 300, ceil
     * gives 400 and round gives 300.
     */
    private static double FloorLog10(double v) {
        double a = Math.pow(10, Math.floor(Log10(v)));
        return a * Math.floor(v / a);
    }
    
    private static double CeilLog10(double v) {
        double a = Math.pow(10, Math.floor(Log10(v)));
        return a * Math.ceil(v / a);
    }
    
    private static double RoundLog10(double v) {
        double a = Math.pow(10, Math.floor(Log10(v)));
        return a * Math.round(v / a);
    }
    
    /**
     * Horizontal lines lie every 6 dB, counting up and down from 0, and 0 dB is drawn by both
     * loops. Vertical lines mark 1 to 9 times each decade from floor(log10 lower) up to but
     * excluding floor(log10 upper). With 15 to 22000 Hz that covers 10 to 9000 Hz; 10 Hz is then
     * dropped by the default 15 Hz grid limit, and 10000 and 20000 Hz are never drawn.
     */
    private void PaintGrid(Graphics g) {
        int dimx = getWidth();
        int dimy = getHeight();
        
        // Horizontal
        float step = 6.0f;
        
        for(float i = 0.0f; i < m_upper_dB; i += step) {
            if(i > m_upper_grid_dB) continue;
            int y = dB_to_Y(i);
            g.drawLine(0, y, dimx, y);
        }
        
        for(float i = 0.0f; i > m_lower_dB; i -= step) {
            if(i < m_lower_grid_dB) continue;
            int y = dB_to_Y(i);
            g.drawLine(0, y, dimx, y);
        }
        
        // Vertical
        
        double log_min_freq = Math.floor(Log10(m_lower_freq));
        double log_max_freq = Math.floor(Log10(m_upper_freq));
        
        for(double i = log_min_freq; i < log_max_freq; i += 1.0) {
            for(double j = 1.0; j < 10.0; j += 1.0) {
                
                double freq = Math.pow(10.0, i) * j;
                
                if(freq < m_lower_grid_freq || freq > m_upper_grid_freq) continue;
                
                float freq_f = (float)freq;
                int x = Freq_to_X(freq_f);
                
                g.drawLine(x, 0, x, dimy);
            }
        }
    }
    
    /**
     * Interpolates linearly between neighbouring samples. fractional is taken before clamping, so
     * past either end both indices collapse onto the same sample and that value is returned. For
     * example, index 2.25 gives curve[2] + 0.25 * (curve[3] - curve[2]).
     */
    private float Interpolate(float index, float[] curve) {
        
        final int size = curve.length - 1;
        
        int min_index = (int)Math.floor(index);
        int max_index = (int)Math.ceil(index);
        
        float fractional = index - min_index;
        
        if(min_index < 0)
            min_index = 0;
        else if(min_index > size)
            min_index = size;
        
        if(max_index < 0)
            max_index = 0;
        else if(max_index > size)
            max_index = size;
        
        return curve[min_index] + fractional * (curve[max_index] - curve[min_index]);
    }
    
    private int Freq_to_X(float freq) {
        return Freq_to_X(freq, m_lower_freq, m_upper_freq, getWidth());
    }
    
    /**
     * Maps frequency to x on a log scale, with the lower bound at 0 and the upper at dimx. With 15
     * to 22000 Hz on 730 pixels, the geometric mean, about 574.5 Hz, lands at x = 365.
     */
    private int Freq_to_X(float freq, float lower_freq, float upper_freq, int dimx) {
        
        final float m_min_freq = lower_freq;
        final float m_max_freq = upper_freq;
        
        final double log_min_freq = Math.log(m_min_freq);
        final double log_max_freq = Math.log(m_max_freq);
        
        return (int)(((Math.log(freq) - log_min_freq) / (log_max_freq - log_min_freq)) * dimx);
    }
    
    private float X_to_Freq(int x) {
        return X_to_Freq(x, getWidth(), m_lower_freq, m_upper_freq);
    }
    
    /**
     * Exact inverse of Freq_to_X apart from integer truncation.
     */
    private float X_to_Freq(int x, int dimx, float min_freq, float max_freq) {
        
        final double log_min_freq = Math.log(min_freq);
        final double log_max_freq = Math.log(max_freq);
        
        return (float)(Math.exp((float)x / dimx * (log_max_freq - log_min_freq) + log_min_freq));
    }
    
    private int dB_to_Y(float data) {
        return dB_to_Y(data, m_lower_dB, m_upper_dB, getHeight());
    }
    
    /**
     * The upper bound maps to y 0 and the lower to dimy; with plus or minus 10 dB on 200 pixels, 0
     * dB lands at y 100.
     */
    private int dB_to_Y(float data, float lower_dB, float upper_dB, int dimy) {
        return (int)(dimy * (1.0f - (data - lower_dB) / (upper_dB - lower_dB)));
    }
    
    private float Y_to_dB(int y) {
        return Y_to_dB(y, getHeight(), m_lower_dB, m_upper_dB);
    }
    
    private float Y_to_dB(int y, int dimy, float lower_dB, float upper_dB) {
        return (upper_dB - lower_dB) * (1 - ((float)y / dimy)) + lower_dB;
    }
    
    
    // Mouse Listener
    
    public void mouseClicked(MouseEvent event) {
        
    }
    public void mouseEntered(MouseEvent event) {
    }
    public void mouseExited(MouseEvent event) {
    }
    
    /**
     * Any button other than the first toggles the grid and still goes on to the hit test. The
     * nearest handle is found by squared pixel distance, and only a handle within 5 pixels starts
     * a drag.
     */
    public void mousePressed(MouseEvent event) {
        
        if(event.getButton() != MouseEvent.BUTTON1) {
            SetGridVisible(!m_grid_visible);
        }
        
        int position = 0;
        int min_distance = -1;
        
        // Find clicked band point
        Point point = event.getPoint();
        
        for(int i = 0; i < m_bands.length; i++) {
            int distance = (point.x - m_band_points[i].x) * (point.x - m_band_points[i].x)
                    + (point.y - m_band_points[i].y) * (point.y - m_band_points[i].y);
            
            if(distance < min_distance || min_distance < 0) {
                min_distance = distance;
                position = i;
            }
        }
        
        // Squared distance below 5 pixels
        if(min_distance < 25) {
            if(m_handler != null)
                m_handler.OnEQBandSelected(position);
            m_dragging_band = true;
        }
    }
    
    public void mouseReleased(MouseEvent event) {
        m_dragging_band = false;
    }
    
    
    /**
     * Pointer positions outside the component map to frequencies and gains outside the display
     * range; no clamping happens here.
     */
    public void mouseDragged(MouseEvent event) {
        if(m_dragging_band && m_handler != null) {
            float frequency = X_to_Freq(event.getX());
            float gain = Y_to_dB(event.getY());
            m_handler.OnEQBandDragged(m_selected_band, frequency, gain);
        }
        
    }
    
    public void mouseMoved(MouseEvent event) {
    }
    
}

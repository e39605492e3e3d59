import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * The biorhythm screen.
 * @see PetHelpCanvas
 */
public final class GraphCanvas extends Canvas implements Runnable {

  /********** Members ***************************************************************************/

  /** Resource manager */
  private ResourceManager ui = null;
  
  /** Scene */
  public Scene background = null;
  
  /** Previous screen */
  public PetHelpCanvas returnScreen = null;
  
  /** Plot dimensions */
  private int plotWidth, plotHeight;
  
  /** Offset of first date in plot */
  public long timeOffset;
  
  /** Offset where plot shows cursor dates */
  private long compareOffset;
  
  /** Whether to show a line for the cursor dates */
  private boolean showSecondLine = false;
  
  /** Duration in days */
  private int span;
  
  /** Lag between date and day(s) displayed */
  private int dayLag;
  
  /** Base date for cursor dates */
  private Date baseDate;
  
  /** Mesh background image */
  private Image meshTile = null;
  
  /** Selected date for special marker */
  private Date selectedDate = null;
  
  /** Date field value of special date */
  private int selDay;
  
  /** Month field value of special date */
  private int selMonth;
  
  /** Year field value of special date */
  private int selYear;
  
  /** Short names for months */
  public static final String[] MONTH_NAMES = {
      "Jan", "Feb", "Mar", "Apr", "May", "Jun", 
      "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
  };
  
  /** Viewing mode determines time span */
  public int viewMode = 1;
  
  /** Chart type */
  public int chartType;
  
  /** Margin at chart bottom */
  public int bottomMargin = 17;
  
  /** Banner images for the chart types */
  private Image bannerI, bannerP, bannerE, bannerC;

  /** Refresh thread handle */
  public volatile Thread refreshThread = null;
  
  
  /** Static list of lowercase month names: "jan", "feb" */
  private static final String[] months = {"jan", "feb", "mar", "apr", "may", 
      "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
  
  /** Static list of three-letter weekday names: "Sun", "Mon" */
  public static final String[] WEEKDAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};


  /********** Construction **********************************************************************/

  /** 
   * Constructor
   */
  public GraphCanvas(MobilePet app, PetSimulation character, ResourceManager ui) {
    
    // Initialize
    setFullScreenMode(true);
    this.ui = ui;
    timeOffset = 0; 
    
    // Size calculation
    plotWidth  = getWidth() - 10; 
    // Field initializers run before this body, so bottomMargin is already 17 here. On a
    // 320-pixel-high screen plotHeight = 320 - 17 - 1 - 15 = 287.
    plotHeight = getHeight() - bottomMargin - 1 - 15;
    
    // Set defaults
    span = 36;
    // The default span of 36 matches no case in paint or handleKey. Until setViewMode or UP/DOWN
    // picks 8, 32 or 62, dayLag stays 1 and LEFT/RIGHT shift by 0 days.
    dayLag = 1;
    chartType = 2;
  }

 
  /********** Drawing ***************************************************************************/
  
  /** 
   * Load images
   */
  public final void loadImages() {
    
    // Catch exceptions from missing images, low memory, etc.
    try {
      bannerI = Image.createImage("/bio/banner_i.png"); 
      bannerP = Image.createImage("/bio/banner_p.png");
      bannerE = Image.createImage("/bio/banner_e.png");
      bannerC = Image.createImage("/bio/banner_c.png");
      meshTile = Image.createImage("/bio/mesh.png");
    } catch(Exception e) { e.printStackTrace(); }
  }
  
  
  /** 
   * Release images and force garbage collection
   */
  public final void releaseImages() {
    
    bannerC = null;
    bannerE = null;
    bannerP = null;
    bannerI = null;
    meshTile = null;
    // Dropping the image references first lets the collection reclaim them.
    System.gc();
  }
  
  
  /** 
   * Set the view mode
   * @param mode - new view mode
   */
  public final void setViewMode(int mode) { 
    
    // Set new mode and cycle view
    viewMode = mode;
    cycleViewMode();
  }
  
  
  /** 
   * Set offset of the cursor dates 
   */
  public final void setOffset(long offset) { compareOffset = offset; }
  
  
  /** 
   * Set base date 
   */
  public final void setBaseDate(long base) { baseDate = new Date(base); }
  
  
  /** 
   * Set selected date 
   * @param sel - Date to highlight
   */
  public final void setSelectedDate(long sel) {
    
    selectedDate = new Date(sel);

    // The date fields are cached once so the per-pixel label loops compare plain ints.
    Calendar cal = Calendar.getInstance();
    cal.setTime(selectedDate);
    
    selDay = cal.get(Calendar.DAY_OF_MONTH);
    selMonth = cal.get(Calendar.MONTH);
    selYear = cal.get(Calendar.YEAR);
  }

  
  /** 
   * Paint the screen
   */
  public final void paint(Graphics g) {
       
    // Clear screen
    int h = getHeight();
    int w = getWidth();
    
    if(background != null)
      background.draw(g);
    else {
      g.setColor(0x99ccff);
      g.fillRect(0, 0, w, h);
    }
    
    // Fill with mesh
    for(int j = 0; j < h; j += meshTile.getHeight()) {
      for(int i = 0; i < w; i += meshTile.getWidth()) {
        g.drawImage(meshTile, i, j, Graphics.TOP | Graphics.LEFT);
      }
    }
    
    // Set up date check
    switch(span) {
      // Each supported span clears dayLag on every paint.
      case 8: dayLag = 0; break;
      case 32: dayLag = 0; break;
      case 62: dayLag = 0; break;       
    }
    
    // Draw banner and curves
    drawBanner(g);
    
    // Type 0 plots the 33-day period, 1 the 23-day, 2 the 28-day and 3 all three. drawBanner uses
    // the same numbering.
    switch(chartType) {
      case 0: drawHighCurves(g); break;
      case 2: drawMidCurves(g); break;
      case 1: drawLowCurves(g); break;
      case 3: drawAllCurves(g); break;   
    }
    
    // Show navigation keys
    ui.drawBottomLeft(g, this, "Back");
  }
  
  
  /** 
   * Calc graph x-scale
   */
  private int scale(int value) { return(value * span / (plotWidth - 7)); }
  
  
  /** 
   * Draw the three curves in the chart
   */
  private void drawAllCurves(Graphics g) {
    
    // Draw graph
    int timeStep = scale(1000);
    
    // Previous points
    int cx = -1, cy = -1;
    int ix = -1, iy = -1;
    int px = -1, py = -1;

    // Draw and init axes
    drawAxes(g);  
    g.setStrokeStyle(Graphics.SOLID);
    // Times are in thousandths of a day, so a period of 23000 is 23 days. timeStep = 1000 * span /
    // (plotWidth - 7) per pixel. With plotWidth 230 and span 32 that is 32000 / 223 = 143, so 223
    // pixels cover 31.889 days because of truncation.
    long time = (timeOffset - dayLag) * 1000;
    
    // Plot series over time span
    for(int i = 7; i < plotWidth; i++) {
      // The curve baseline is bottomMargin + plotHeight - 15. valueToY maps -100 to 0 and 100 to
      // plotHeight - 17, so with plotHeight 287 a value of 0 lands 135 pixels above the baseline.
      int ny = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(28000, time));
      int niy = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(33 * 1000, time));
      int npy = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(23000, time));

      
      // On the first pixel the previous point is seeded with the current one, so the first segment
      // has zero length.
      if(cx < 0) { cx = i; cy = ny; ix = i; iy = niy; px = i; py = npy; }

      g.setColor(0xe267ab);
      g.drawLine(cx, cy, i, ny);
      // The offset copies thicken each curve to about two pixels.
      g.drawLine(cx, cy - 1, i, ny - 1);
      g.drawLine(cx + 1, cy, i + 1, ny);
      
      g.setColor(0xfeb15b);
      g.drawLine(ix, iy, i, niy);
      g.drawLine(ix, iy - 1, i, niy - 1);
      g.drawLine(ix + 1, iy, i + 1, niy);

      g.setColor(0x019067);
      g.drawLine(px, py, i, npy);
      g.drawLine(px, py - 1, i, npy - 1);
      g.drawLine(px + 1, py + 1, i, npy);

      // Update position
      cx = i; cy = ny; ix = i; iy = niy; px = i; py = npy;
      time += timeStep;
    }
  }
  
  
  /** 
   * Draw the low (physical) chart
   */
  private void drawLowCurves(Graphics g) {
    
    // Toggle for the dashed comparison line
    int sel = 0;
    
    // Draw graph
    int timeStep = scale(1000);
    
    // Previous points
    int cx = -1, cy = -1, py = -1;

    // Draw and init axes
    drawAxes(g);  
    g.setStrokeStyle(Graphics.SOLID);
    long time = (timeOffset - dayLag) * 1000;
    long comparison = (compareOffset - dayLag) * 1000;
    
    // Plot series over time span
    for(int i = 7; i < plotWidth; i++) {
      int y = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(23000, time));
      int compY = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(23000, comparison));
      
      if(cx < 0) { 
        cx = i; 
        cy = y; 
        py = compY;
      }

      g.setColor(0x019067);
      g.drawLine(cx, cy, i, y);
      g.drawLine(cx, cy - 1, i, y - 1);
      g.drawLine(cx + 1, cy + 1, i, y);
      
      if(showSecondLine) {
        // sel flips on every pixel, so the comparison line alternates white and series colour
        // segments.
        sel = (sel == 0) ? 1 : 0;
        if(sel == 1) g.setColor(0xffffff);
        else g.setColor(0x019067);
        g.drawLine(cx, py, i, compY);
      }
    
      // Update position
      cx = i; cy = y; py = compY;
      time += timeStep;
      comparison += timeStep;
    }
  }
  
  
  /** 
   * Draw the high (intellectual) chart
   */
  private void drawHighCurves(Graphics g) {
    
    // Toggle for the dashed comparison line
    int sel = 0;
    
    // Draw graph
    int timeStep = scale(1000);
    
    // Previous points
    int cx = -1, cy = -1, py = -1;

    // Draw and init axes
    drawAxes(g);  
    g.setStrokeStyle(Graphics.SOLID);
    long time = (timeOffset - dayLag) * 1000;
    long comparison = (compareOffset - dayLag) * 1000;
    int period = 33 * 1000;
    
    // Plot series over time span
    for(int i = 7; i < plotWidth; i++) {
      int y = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(period, time));
      int compY = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(period, comparison));
      
      if(cx < 0) { 
        cx = i; 
        cy = y; 
        py = compY;
      }

      g.setColor(0xfeb15b);
      g.drawLine(cx, cy, i, y);
      g.drawLine(cx, cy - 1, i, y - 1);
      g.drawLine(cx + 1, cy, i + 1, y);
      
      if(showSecondLine) {
        sel = (sel == 0) ? 1 : 0;
        if(sel == 1) g.setColor(0xffffff);
        else g.setColor(0xfeb15b);
        g.drawLine(cx, py, i, compY);
      }
    
      // Update position
      cx = i; cy = y; py = compY;
      time += timeStep;
      comparison += timeStep;
    }
  }
  
  
  /** 
   * Draw the middle (emotional) chart
   */
  private void drawMidCurves(Graphics g) {
    
    // Toggle for the dashed comparison line
    int sel = 0;
    
    // Draw graph
    int timeStep = scale(1000);
    
    // Previous points
    int cx = -1, cy = -1, py = -1;

    // Draw and init axes
    drawAxes(g);  
    g.setStrokeStyle(Graphics.SOLID);
    long time = (timeOffset - dayLag) * 1000;
    long comparison = (compareOffset - dayLag) * 1000;
    
    // Plot series over time span
    for(int i = 7; i < plotWidth; i++) {
      int y = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(28000, time));
      int compY = bottomMargin + plotHeight - 15 - valueToY(Biorhythm.valueAt(28000, comparison));
      
      if(cx < 0) { 
        cx = i; 
        cy = y; 
        py = compY;
      }

      g.setColor(0xe267ab);
      g.drawLine(cx, cy, i, y);
      g.drawLine(cx, cy - 1, i, y - 1);
      g.drawLine(cx + 1, cy, i + 1, y);
      
      if(showSecondLine) {
        sel = (sel == 0) ? 1 : 0;
        if(sel == 1) g.setColor(0xffffff);
        else g.setColor(0xe267ab);
        g.drawLine(cx, py, i, compY);
      }
    
      // Update position
      cx = i; cy = y; py = compY;
      time += timeStep;
      comparison += timeStep;
    }
  }
  
  
  /** 
   * Scale biorhythm value to y-axis
   */
  private int valueToY(int value) { return (100 + value) * (plotHeight - 17) / 200; }
  
  
  /** 
   * Axes for the biorhythm plot
   */
  private void drawAxes(Graphics g) {

    // Axes configuration
    g.setColor(0x000000);
    // The x-axis sits one pixel below the curve baseline, and the y-axis at x = 6 leaves curves
    // starting at x = 7.
    g.drawLine(6, bottomMargin + plotHeight - 14, plotWidth - 1, bottomMargin + plotHeight - 14);
    g.drawLine(6, bottomMargin + 1, 6, bottomMargin + plotHeight - 14);
    
    // Zero-line
    g.setColor(0x00ff00);
    g.drawLine(7, bottomMargin + (1 + plotHeight - 14) / 2, 
        plotWidth - 1, bottomMargin + (1 + plotHeight - 14) / 2);
    
    // Draw the timeline
    drawBase(g);
  }
  
  
  /** 
   * Day-of-month labels along the x-axis
   */
  private void drawDayLabels(Graphics g) {
    
    Date temp = new Date();

    // Initialize date for current day
    Calendar cal = Calendar.getInstance();
    // Today's fields are read before cal is moved to the plotted dates.
    int cday = cal.get(Calendar.DAY_OF_MONTH);
    int cmon = cal.get(Calendar.MONTH);
    int cyr = cal.get(Calendar.YEAR);
    
    // Set up day checker
    long start = baseDate.getTime();
    // Labels start dayLag days before baseDate, matching the (timeOffset - dayLag) start of the
    // curves.
    long current = start - (86400000L * dayLag);
    temp.setTime(current);
    cal.setTime(temp);
    int day = cal.get(Calendar.DAY_OF_MONTH);

    // Time covered by one pixel
    long increment = 8640000000L * span / (plotWidth - 7);
    // increment is milliseconds per pixel. It is computed at 100 times the size before dividing,
    // to keep precision. For span 8 over 223 pixels: 8640000000 * 8 / 223 = 309955156, then / 100
    // = 3099551 ms, about 52 minutes.
    increment /= 100;
    
    for(int i = 7; i < plotWidth; i++) {
      
      // Check for day boundary
      temp.setTime(current);
      cal.setTime(temp);
      
      // A label is drawn only on the first pixel of a new day. The day already under the first
      // pixel gets no label, tick or marker.
      if(cal.get(Calendar.DAY_OF_MONTH) != day) {
        day = cal.get(Calendar.DAY_OF_MONTH);
        
        // Draw day label
        String dayName = String.valueOf(day);
        
        g.drawLine(i, (bottomMargin + plotHeight - 14) + 1, 
            i, (bottomMargin + plotHeight - 14) + 2);
        
        // Selected date
        if(selectedDate != null) {
          
          // The selected marker is checked only on day-boundary pixels, so it appears only for a
          // day that begins inside the plot.
          if((cal.get(Calendar.DAY_OF_MONTH) == selDay) &&
              (cal.get(Calendar.MONTH) == selMonth) &&
              (cal.get(Calendar.YEAR) == selYear)) {
            
            // Draw icon
            int x = i;
            int y = (bottomMargin + plotHeight - 14) + 1;
            
            g.setColor(0xff9999);
            // The stroke style is set for each marker because the dotted selected-date line would
            // otherwise carry over to later lines.
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(x, y, x, bottomMargin);
            
            // Draw simple nav arrow
            g.setColor(0xff0000);
            g.drawLine(x, y, x, y);
            g.drawLine(x - 1, y + 1, x + 1, y + 1);
            g.drawLine(x - 2, y + 2, x + 2, y + 2);
            g.setColor(0x000000);
          }
        }
        
        // Draw today marker
        if((day == cday) && (cal.get(Calendar.MONTH) == cmon) && 
            (cal.get(Calendar.YEAR) == cyr)) {
          
          int x = i;
          int y = (bottomMargin + plotHeight - 14) + 1;
                    
          g.setColor(0xff9999);
          g.setStrokeStyle(Graphics.SOLID);
          g.drawLine(x, y, x, bottomMargin);
          
          // Draw simple nav arrow
          g.setColor(0xff0000);
          g.drawLine(x, y, x, y);
          g.drawLine(x - 1, y + 1, x + 1, y + 1);
          g.drawLine(x - 2, y + 2, x + 2, y + 2);
          g.setColor(0x000000);
        }
        
        // Draw string label      
        ui.outlineFont.drawText(g, dayName, 
            i - (ui.outlineFont.stringWidth(dayName) >> 1), 
            (bottomMargin + plotHeight - ui.outlineFont.lineHeight) - 1);
      }
      
      // Update position
      current += increment;
      
    }
  }
  
  
  /** 
   * Month labels along the x-axis
   */
  private void drawMonthLabels(Graphics g) {
    
    // Drawing flags
    boolean mark = false;
    // In month view many neighbouring pixels fall on the same day; at span 32 about 7 pixels per
    // day. These flags keep each marker to a single line.
    boolean selected = false;
    
    Date temp = new Date();

    // Initialize date for current day
    Calendar cal = Calendar.getInstance();
    int cday = cal.get(Calendar.DAY_OF_MONTH);
    int cmon = cal.get(Calendar.MONTH);
    int cyr = cal.get(Calendar.YEAR);
    
    // Set up month checker
    long start = baseDate.getTime();
    long current = start - (86400000L * dayLag);
    temp.setTime(current);
    cal.setTime(temp);
    int month = cal.get(Calendar.MONTH);

    // Time covered by one pixel
    long increment = 8640000000L * span / (plotWidth - 7);
    increment /= 100;
    
    for(int i = 7; i < plotWidth; i++) {
      
      // Advance to the date at this pixel
      temp.setTime(current);
      cal.setTime(temp);
      
      // Selected date
      if(!selected && (selectedDate != null)) {
        
        if((cal.get(Calendar.DAY_OF_MONTH) == selDay) &&
            (cal.get(Calendar.MONTH) == selMonth) &&
            (cal.get(Calendar.YEAR) == selYear)) {
          
          // Draw icon
          int x = i;
          int y = (bottomMargin + plotHeight - 14) + 1;
          
          g.setColor(0xff9999);
          g.setStrokeStyle(Graphics.DOTTED);
          g.drawLine(x, y, x, bottomMargin);
          
          // Draw simple nav arrow
          g.setColor(0xff0000);
          g.drawLine(x, y, x, y);
          g.drawLine(x - 1, y + 1, x + 1, y + 1);
          g.drawLine(x - 2, y + 2, x + 2, y + 2);
          g.setColor(0x000000);
          
          selected = true;
        }
      }
      
      // Draw today marker
      if(!mark && (cal.get(Calendar.DAY_OF_MONTH) == cday) && 
          (cal.get(Calendar.MONTH) == cmon) && 
          (cal.get(Calendar.YEAR) == cyr)) {
        
        int x = i;
        int y = (bottomMargin + plotHeight - 14) + 1;
                 
        g.setColor(0xff9999);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawLine(x, y, x, bottomMargin);
        
        // Draw simple nav arrow
        g.setColor(0xff0000);
        g.drawLine(x, y, x, y);
        g.drawLine(x - 1, y + 1, x + 1, y + 1);
        g.drawLine(x - 2, y + 2, x + 2, y + 2);
        g.setColor(0x000000);
        
        // Mark today only once
        mark = true;
      }
      
      // Draw marker 
      else {
        
        // The month tick is skipped on the pixel that drew today's marker, since it sits in the
        // else branch.
        if(cal.get(Calendar.MONTH) != month) {

          // Draw tic
          g.setColor(0x99bfff);
          int x = i;
          int y = (bottomMargin + plotHeight - 14) + 1;
          g.setStrokeStyle(Graphics.SOLID);
          g.drawLine(x, y, x, bottomMargin);
        }
      }
      
      // Check for month change
      if(cal.get(Calendar.MONTH) != month) {
        // month is updated only after the tick test above has compared against the old value.
        // Swapping the order would suppress every tick.
        month = cal.get(Calendar.MONTH);
        
        // Draw label
        String abbrev = MONTH_NAMES[month];
      
        // Draw string label      
        ui.outlineFont.drawText(g, abbrev, 
            i - (ui.outlineFont.stringWidth(abbrev) >> 1), 
            (bottomMargin + plotHeight - ui.outlineFont.lineHeight));
      }
                    
      // Update position
      current += increment;
      
    }
  }
  
  
  /** 
   * Draw the timeline
   */
  private void drawTimeline(Graphics g) {
    
    // Label days or months based on view mode
    if(viewMode > 0) drawMonthLabels(g);
    else drawDayLabels(g);
  }

  
  /**  
   * Draw biorhythm labels along the axes
   */
  private void drawBase(Graphics g) {    
    g.setColor(0x000000); 
    // View mode 0 gets day labels; other modes get month labels.
    drawTimeline(g);
  }

  
  /**  
   * Draw the banner
   */
  private void drawBanner(Graphics g) {

    // Init calendar
    Calendar cal = Calendar.getInstance();
    Date date = new Date();
    // 259200000 ms is 3 days, so the banner shows the date three days after baseDate.
    long plusthree = baseDate.getTime() + 259200000L;
    date.setTime(plusthree);
    cal.setTime(date);
    
    // Draw banner background
    switch(chartType) {
     case 0:
       g.drawImage(bannerI, 0, 0, Graphics.TOP | Graphics.LEFT);
       break;
       
     case 2:
       g.drawImage(bannerE, 0, 0, Graphics.TOP | Graphics.LEFT);
       break;
       
     case 1:
       g.drawImage(bannerP, 0, 0, Graphics.TOP | Graphics.LEFT);
       break;
       
     case 3:
       g.drawImage(bannerC, 0, 0, Graphics.TOP | Graphics.LEFT);
       break;
    }

    
    String dateString = new String("");
    String day = new String("");
    String month = new String("");
    String year = new String("");

    // Get day, month, year
    day = new String(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
    // Calendar.MONTH counts from 0, so January prints as 1.
    month = new String(String.valueOf(cal.get(Calendar.MONTH) + 1));
    
    if(chartType == 3) {
      // The combined chart shows a two-digit year, e.g. 2007 as "07".
      int truncYear = cal.get(Calendar.YEAR) % 100;
      if(truncYear < 10) year = new String("0" + truncYear);
      else year = new String("" + truncYear);
      dateString = new String(day + "/" + month + "/" + year);
    }
    else {
      year = new String(String.valueOf(cal.get(Calendar.YEAR)));
      dateString = new String(day + "/" + month + "/" + year);
    }
    
    // Draw string date
    ui.outlineFont.drawText(g, dateString, plotWidth - 
        ui.outlineFont.stringWidth(dateString) - 6, 3);
  }

  
  /** 
   * Switch between view modes
   */
  private void cycleViewMode() {
    
    // Cycle modes
    viewMode += 3;
    // Java's % keeps the sign, so adding 3 first wraps -1 to 2 and 3 to 0. Only modes from -3
    // upward end in 0..2; anything lower stays negative and falls to the 62-day branch.
    viewMode %= 3;
    
    // View modes 0, 1 and 2 show 8, 32 and 62 days.
    if(viewMode == 0) span = 8;
    else if(viewMode == 1) span = 32;
    else span = 62;
    
    dayLag = 0;
  }
  
  
  /** 
   * Process keys
   */
  public final void keyPressed(int code) {   
    
    // Check soft keys, including touch variants
    if(!ui.touchKeys && (code == -6) || ui.touchKeys && ((code == -21) ||
        (code == 21))) {
      // The left soft key (-6, or 21/-21 with touch keys) returns to returnScreen. The right soft
      // key is ignored. && binds tighter than ||, giving the intended grouping.
      ui.display.setCurrent(returnScreen);
    }
    else if(!ui.touchKeys && (code == -7) || ui.touchKeys && ((code == -22) ||
        (code == 22))) { return; }
    else { handleKey(code); }
  }
  
  
  /** 
   * Handle repeated keys like single presses
   */
  public final void keyRepeated(int code) {
    
    // Repeats go straight to handleKey without the soft-key checks.
    handleKey(code);
  }
  
  
  /** 
   * Common code to handle key commands
   */
  private void handleKey(int code) {
    
    // Days moved per LEFT/RIGHT press are 1 for the 8-day view, 7 for 32 and 22 for 62. Any other
    // span gives 0.
    int shift = 0;
    
    switch(span) {
      case 8: shift = span - 7; break;
      case 32: shift = span - 25; break;
      case 62: shift = span - 40; break;       
    }
    
    // Navigate up
    if(getGameAction(code) == Canvas.UP) {
      viewMode++;
      cycleViewMode();
    }
    else if(getGameAction(code) == Canvas.DOWN) {
      viewMode--;
      // DOWN from mode 0 gives -1, which cycleViewMode wraps to 2.
      cycleViewMode();  
    }
    else if(getGameAction(code) == Canvas.LEFT) {
      timeOffset -= shift;
      compareOffset -= shift;
      // baseDate moves by the same whole days as timeOffset, at 86400000 ms per day, so labels and
      // curves stay aligned. setBaseDate must have been called first.
      baseDate.setTime(baseDate.getTime() - (86400000L * shift));
    }
    else if(getGameAction(code) == Canvas.RIGHT) {
      timeOffset += shift;
      compareOffset += shift;
      baseDate.setTime(baseDate.getTime() + (86400000L * shift));
    }
    
    // Repaint display
    repaint();
  }
  
  
  /********** Threading *************************************************************************/

  /** 
   * Stop the refresh thread 
   */
  private void stopThread() { refreshThread = null; }
  
  
  /** 
   * Animate the background scene using a background thread 
   */
  public final void run() {

    Thread thisThread = Thread.currentThread();

    // The loop ends once refreshThread no longer refers to this thread, e.g. after hideNotify sets
    // it to null.
    while(refreshThread == thisThread) {
      
      if(background != null)
        background.update();

      repaint();
      // serviceRepaints waits for the paint, so frames do not pile up behind the 50 ms sleep.
      serviceRepaints();
      
      // Sleep for 50 msec
      try { Thread.sleep(50); } catch(Exception e) { }
    }
  }
  
  
  public final void showNotify() { }

  public final void hideNotify() { stopThread(); }
 
}

/*
 * Lets the user enter a birth date as eight digits, stores it, and shows the biorhythm results
 * worked out from it. keyPressed edits dateDigits through applyDigit, checks them with isDateValid
 * and isDateInPast, and then calls saveDob, which calls computeBiorhythms and computePowerDays to
 * fill the text and level fields. paint reads those fields, and the mode field picks which screen
 * it draws. loadResources must run before the first paint, because paint uses the images without
 * checking them. showNotify and hideNotify start and stop a thread that redraws the screen about
 * every 50 ms.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BiorhythmCanvas extends Canvas implements Runnable
{
    /**
     * Owner of the shared font, panel image, key settings and display. It must be set before
     * loadDob runs in the constructor, because computeBiorhythms calls app.randomInt.
     */
    private ResourceManager app = null;
    public Scene scene = null;
    public PetHelpCanvas menuScreen = null;
    
    /**
     * Value of pendingMode that means no screen was asked for after saving, so a successful save
     * returns to menuScreen.
     */
    private int defaultState = 0;
    /**
     * Screen selector read by paint and keyPressed: 1 is date entry, 2 is the summary with faces,
     * 3 is the power-days list. Any other value makes paint draw only the scene, panel and title.
     */
    private int mode = 1;
    /**
     * Mode to switch to once a valid date has been saved from mode 1. It is set by setPendingMode
     * and cleared back to defaultState after use.
     */
    private int pendingMode = defaultState;
    
    private Image titleImage = null;
    /**
     * Panel for the pop-up message in date entry. It is separate from app.panelImage, which frames
     * the whole screen.
     */
    private Image panelImage = null;
    private Image happyImage, sadImage, neutralImage, labelsImage;
    
    private String introText = "You need to tell your pet your date of birth before it can calculate your biorhythms.";
    
    /**
     * Cursor over dateDigits, from 0 to 7. It covers the month and year digits as well as the day
     * digits. It wraps at both ends.
     */
    private int dayIndex = 0;
    /**
     * Date digits in the order day, day, month, month, year, year, year, year. paint, isDateValid,
     * isDateInPast, computeBiorhythms and saveDob all read these slots in that order.
     */
    private int[] dateDigits = {0, 1, 0, 1, 1, 9, 8, 0};
    /**
     * Whole days from the stored birth date to today, as worked out in computeBiorhythms.
     * computePowerDays starts its scan from this value.
     */
    public long dayDelta = 0;
    public boolean hasDob = false;
    
    /**
     * Four slots filled by computePowerDays and read in order when it builds upcomingText.
     */
    private Date[] powerDays = new Date[4];
    private String upcomingText = "";
    /**
     * A level above threshold selects the top word row and the happy face. A level below
     * -threshold selects the bottom row and the sad face. Anything else is neutral.
     */
    private int threshold = 50, emotionalLevel = 0, physicalLevel = 0, intellectualLevel = 0;
    private String summaryText = "";
    
    /**
     * While true, date entry shows messageText over the form, and the next key only closes it.
     */
    private boolean showingMessage = false;
    private String messageText = "";
    
    /**
     * Rows of words: above threshold, neutral, below threshold. Each row has three words, and
     * computeBiorhythms picks one at random.
     */
    private String intellectualWords[][] = {
        { "charged", "stimulated", "inspired" }, 
        { "stable", "dull", "bored" }, 
        { "dry", "washed out", "dead" }
    };
    
    private String emotionalWords[][] = {
        { "elevated", "high", "peaking" }, 
        { "even", "steady", "sure" }, 
        { "drained", "down", "low" }
    };
    
    private String physicalWords[][] = {
        { "peaking", "strong", "powerful" }, 
        { "firm", "steady", "average" }, 
        { "weak", "faint", "feeble" }
    };
    
    /**
     * Current animation thread. run keeps looping only while this still refers to itself.
     */
    public Thread animationThread = null;
    
    public BiorhythmCanvas(MobilePet midlet, PetSimulation sim, ResourceManager owner)
    {
        // The stored date is loaded at construction, so the summary and power days are ready
        // before the first paint if a date was saved earlier.
        setFullScreenMode(true);
        app = owner;
        
        hasDob = loadDob();
    }
    
    public final void resetMode()
    {
        // Returns to date entry with no follow-up screen, so saving goes back to menuScreen.
        mode = 1;
        pendingMode = defaultState;
    }
    
    /**
     * Opens date entry and remembers which mode to show after the date is saved. This lets the
     * summary or power-days screen first ask for a birth date.
     */
    public final void setPendingMode(int mode)
    {
        this.mode = 1;
        this.pendingMode = mode;
    }
    
    /**
     * Shows whatever computeBiorhythms last stored. Before any date is loaded, summaryText is
     * empty and all three levels are 0, so all three faces are neutral.
     */
    public final void showSummary()
    {
        this.mode = 2;
    }
    
    public final void showPowerDays()
    {
        this.mode = 3;
    }
    
    public final void loadResources()
    {
        if(app.debug) app.log("PetCommunicateCanvas.loadResources()", true);
        
        titleImage = ResourceManager.loadImage("/bio_title.png");
        panelImage = ResourceManager.loadImage("/game_panel.png");
        happyImage = ResourceManager.loadImage("/bio/face_happy.png");
        sadImage = ResourceManager.loadImage("/bio/face_sad.png");
        neutralImage = ResourceManager.loadImage("/bio/face_neutral.png");
        labelsImage = ResourceManager.loadImage("/bio/face_labels.png");
        
        if(app.debug) app.log("PetCommunicateCanvas.loadResources(): Resources loaded", true);
    }
    
    public final void purgeResources()
    {
        if(app.debug) app.log("PetCommunicateCanvas.purgeResources()", true);
        
        titleImage = null;
        panelImage = null;
        labelsImage = null;
        neutralImage = null;
        sadImage = null;
        happyImage = null;
        
        if(app.enabled) System.gc();
        if(app.debug) app.log("PetCommunicateCanvas.purgeResources(): Resources purged.", true);
    }
    
    /**
     * Only titleImage is checked, because loadResources and purgeResources set all six images
     * together.
     */
    public final boolean isResourcesUnloaded()
    {
        if(titleImage == null) return true;
        return false;
    }
    
    /**
     * Draws one digit cell. A selected cell gets a second rectangle one pixel outside the first,
     * which marks the cursor.
     */
    private void drawDigitBox(Graphics g, int value, int left, int top, int width, int height, boolean selected)
    {
        g.setColor(0xffffff);
        g.fillRect(left, top, width, height);
        g.setColor(0);
        g.drawRect(left, top, width, height);
        if(selected)
        {
            g.drawRect(left - 1, top - 1, width + 2, height + 2);
        }
        // The text is inset by 3 pixels inside the box.
        app.outlineFont.drawText(g, Integer.toString(value), left + 3, top + 3);
    }
    
    public final void paint(Graphics g)
    {
        // The scene is drawn first, so the panel and text are painted over it.
        if(scene != null)
        {
            scene.draw(g);
        }
        
        // Horizontal and vertical origin of the centred panel.
        int x = (getWidth() - app.panelImage.getWidth()) / 2;
        int y = (getHeight() - app.panelImage.getHeight()) / 2;
        
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the image's top-left corner.
        // The same anchor is used for every image here.
        g.drawImage(app.panelImage, x, y, 20);
        
        int titleY = y;
        int minTitleY = 2;
        
        // The title is centred on the panel's top edge but never placed above y = 2. For example,
        // with the panel at y = 40 and a 30-pixel title, titleY is 25. With the panel at y = 10,
        // titleY would be -5, so it is set to 2.
        if((titleY -= (titleImage.getHeight() / 2)) < minTitleY) titleY = minTitleY;
        
        g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, titleY, 20);
        
        // Text inside the panel starts 20 pixels in and 25 pixels down from its corner.
        x += 20;
        y += 25;
        
        if(mode == 1)
        {
            // The intro text is wrapped to the panel width less 20 pixels on each side, and split
            // into lines at the inserted newlines.
            String wrapped = app.outlineFont.wrap(introText, app.panelImage.getWidth() - 40);
            String lines[] = StringUtil.split("\n", wrapped);
            
            for(int i = 0; i < lines.length; i++)
            {
                app.outlineFont.drawText(g, lines[i], x, y);
                y += app.outlineFont.lineHeight;
            }
            
            y += app.outlineFont.lineHeight;
            
            // The column headings sit at x, x + 40 and x + 80, the same offsets as the first digit
            // box of each group below.
            app.outlineFont.drawText(g, "Date", x, y);
            app.outlineFont.drawText(g, "Month", x + 40, y);
            app.outlineFont.drawText(g, "Year", x + 80, y);
            
            y += app.outlineFont.lineHeight;
            
            // Boxes are 11 pixels wide with a 13-pixel step, leaving a 2-pixel gap. Day and month
            // have two boxes each, and the year has four, ending at x + 119.
            drawDigitBox(g, dateDigits[0], x, y, 11, 14, dayIndex == 0);
            drawDigitBox(g, dateDigits[1], x + 13, y, 11, 14, dayIndex == 1);
            
            drawDigitBox(g, dateDigits[2], x + 40, y, 11, 14, dayIndex == 2);
            drawDigitBox(g, dateDigits[3], x + 40 + 13, y, 11, 14, dayIndex == 3);
            
            drawDigitBox(g, dateDigits[4], x + 80, y, 11, 14, dayIndex == 4);
            drawDigitBox(g, dateDigits[5], x + 80 + 13, y, 11, 14, dayIndex == 5);
            drawDigitBox(g, dateDigits[6], x + 80 + 26, y, 11, 14, dayIndex == 6);
            drawDigitBox(g, dateDigits[7], x + 80 + 39, y, 11, 14, dayIndex == 7);
            
            // The message is drawn over the form and the method returns early. Only "Ok" is shown,
            // because in date entry the right key just closes the message.
            if(showingMessage)
            {
                g.drawImage(panelImage, (getWidth() - panelImage.getWidth()) / 2, (getHeight() - panelImage.getHeight()) / 2, 20);
                
                wrapped = app.outlineFont.wrap(messageText, panelImage.getWidth() - 30);
                lines = StringUtil.split("\n", wrapped);
                // Centres the block of message lines vertically. Each line is then centred on its
                // own.
                y = (getHeight() - (lines.length * app.outlineFont.lineHeight)) / 2;
                
                for(int i = 0; i < lines.length; i++)
                {
                    x = (getWidth() - app.outlineFont.stringWidth(lines[i])) / 2;
                    app.outlineFont.drawText(g, lines[i], x, y);
                    y += app.outlineFont.lineHeight;
                }

                app.drawBottomRight(g, this, "Ok");
                
                return;
            }
            
            app.drawBottomLeft(g, this, "Cancel");
            app.drawBottomRight(g, this, "Save");
            return;
        }
        else if(mode == 2)
        {
            // Moves the labels image and the face row 6 pixels left of the usual text inset.
            x -= 6;
            g.drawImage(labelsImage, x, y + 5, 20);
            
            y += 5 + labelsImage.getHeight() + 6;
            
            // The faces are laid out using the happy face's width, so the three face images are
            // assumed to share a size. Each face is width + 12 pixels to the right of the one
            // before.
            int width = happyImage.getWidth();
            
            // Faces from left to right show emotional, physical and intellectual levels, each
            // judged against the same threshold.
            if(emotionalLevel > threshold)
            {
                g.drawImage(happyImage, x - 2, y, 20);
            }
            else if(emotionalLevel < -threshold)
            {
                g.drawImage(sadImage, x - 2, y, 20);
            }
            else
            {
                g.drawImage(neutralImage, x - 2, y, 20);
            }

            if(physicalLevel > threshold)
            {
                g.drawImage(happyImage, (x - 2) + (width + 12), y, 20);
            }
            else if(physicalLevel < -threshold)
            {
                g.drawImage(sadImage, (x - 2) + (width + 12), y, 20);
            }
            else
            {
                g.drawImage(neutralImage, (x - 2) + (width + 12), y, 20);
            }
            
            if(intellectualLevel > threshold)
            {
                g.drawImage(happyImage, (x - 2) + ((width + 12) * 2), y, 20);
            }
            else if(intellectualLevel < -threshold)
            {
                g.drawImage(sadImage, (x - 2) + ((width + 12) * 2), y, 20);
            }
            else
            {
                g.drawImage(neutralImage, (x - 2) + ((width + 12) * 2), y, 20);
            }
            
            y += (happyImage.getHeight() + 10);
            
            String wrapped = app.outlineFont.wrap(summaryText, app.panelImage.getWidth() - 40);
            String lines[] = StringUtil.split("\n", wrapped);
            
            for(int i = 0; i < lines.length; i++)
            {
                x = (getWidth() - app.outlineFont.stringWidth(lines[i])) / 2;
                app.outlineFont.drawText(g, lines[i], x, y);
                y += app.outlineFont.lineHeight;
            }
        }
        else if(mode == 3)
        {
            // The two extra newlines leave blank lines between the heading and the list, and
            // upcomingText already has a blank line after each date.
            String powerDaysStr = "Your Upcoming Power Days\n\n\n" + upcomingText;
            
            String wrapped = app.outlineFont.wrap(powerDaysStr, app.panelImage.getWidth() - 40);
            String lines[] = StringUtil.split("\n", wrapped);
            
            for(int i = 0; i < lines.length; i++)
            {
                x = (getWidth() - app.outlineFont.stringWidth(lines[i])) / 2;
                app.outlineFont.drawText(g, lines[i], x, y);
                
                y += app.outlineFont.lineHeight;
            }
        }
        else
        {
            return;
        }
            
        // Reached only by modes 2 and 3. Date entry returned earlier with its own key labels.
        app.drawBottomLeft(g, this, "Back");
    }
    
    public final void keyPressed(int key)
    {
        // Left action key: code -6, or 21 or -21 when app.touchKeys is set. It always leaves for
        // menuScreen, even while a message is showing or a date has not been saved.
        if(               (!app.touchKeys && key == -6) || 
            (app.touchKeys && (key == -21 || key == 21))    ) 
        {
            app.display.setCurrent(menuScreen);
        }
        else if(          (!app.touchKeys && key == -7) || 
                 (app.touchKeys && (key == -22 || key == 22))  )
        {
            if(showingMessage)
            {
                showingMessage = false;
                return;
            }
            else if(mode == 1)
            {
                if(isDateValid())
                {
                    if(isDateInPast())
                    {
                        showingMessage = false;
                        messageText = "All Ok!\n\nPress Any Key";
                        // saveDob also works out the levels and power days, so the mode chosen
                        // below has fresh data to show.
                        saveDob();
                        
                        if(pendingMode == defaultState) // If no follow-up mode was requested, return to the menu.
                        {
                            app.display.setCurrent(menuScreen);
                            return;
                        }

                        // The follow-up mode is used once and then cleared, so a later save
                        // returns to the menu unless setPendingMode is called again.
                        mode = pendingMode;
                        pendingMode = defaultState;
                    }
                    else
                    {
                        showingMessage = true;
                        messageText = "Sorry, your date must be in the past.\n\nPress Any Key";
                    }
                }
                else
                {
                    showingMessage = true;
                    messageText = "Sorry, you must select a valid date.\n\nPress Any Key";
                }
            }
        }
        else
        {
            // Any other key first closes an open message. In date entry, digit keys then edit the
            // digits and left or right move the cursor.
            if(showingMessage)
            {
                showingMessage = false;
                return;
            }

            if(mode == 1)
            {
                int digit = -1;

                if(key == KEY_NUM0)      digit = 0;
                else if(key == KEY_NUM1) digit = 1;
                else if(key == KEY_NUM2) digit = 2;
                else if(key == KEY_NUM3) digit = 3;
                else if(key == KEY_NUM4) digit = 4;
                else if(key == KEY_NUM5) digit = 5;
                else if(key == KEY_NUM6) digit = 6;
                else if(key == KEY_NUM7) digit = 7;
                else if(key == KEY_NUM8) digit = 8;
                else if(key == KEY_NUM9) digit = 9;
                
                if(digit >= 0) // If a digit was entered:
                {
                    // A rejected digit leaves both the value and the cursor where they were. An
                    // accepted digit moves the cursor one place right, wrapping from 7 to 0.
                    if(applyDigit(digit) == false) return;
            
                    dayIndex++;
                    if(dayIndex == 8) dayIndex = 0;
                }
                else // If movement keys were pressed:
                {
                    // Keys that are not digits are mapped to game actions, so the directional keys
                    // move the cursor. Other actions are ignored.
                    int dir = getGameAction(key);
                    
                    if(dir == Canvas.LEFT) // If left was pressed:
                    {
                        dayIndex--;
                        if(dayIndex == -1) dayIndex = 7;
                    }
                    else if(dir == Canvas.RIGHT) // If right was pressed:
                    {
                        dayIndex++;
                        if(dayIndex == 8) dayIndex = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Writes digit at dayIndex if it fits the rules for that slot, and sometimes changes the
     * neighbouring digit so the pair stays readable. It returns false to keep the cursor in place,
     * and true to let the caller move it, even when nothing was written.
     */
    private boolean applyDigit(int digit)
    {
        if(dayIndex == 0) // If the first day digit is being changed:
        {
            if(digit > 3) return false; // Only handle digits 0-3 here.
            
            dateDigits[0] = digit;
            
            // For example, typing 3 over a second day digit of 5 gives 30 rather than 35. Typing 0
            // over a second digit of 0 gives 01 rather than 00.
            if((digit == 3) && (dateDigits[1] > 1)) dateDigits[1] = 0;
            
            if((digit == 0) && (dateDigits[1] == 0)) dateDigits[1] = 1;
        }
        else if(dayIndex == 1) // If the second digit is being changed:
        {
            if(dateDigits[1] > 0) // If the second digit isn't zero:
            {
                if(dateDigits[0] > 2) // If the first digit isn't 0, 1 or 2:
                {
                    if(digit > 1) return false; // If the next digit isn't 0 or 1, return and do nothing.
                }
                
                if(dateDigits[0] == 0) // If the first digit is zero:
                {
                    if(digit == 0) return false; // A day of 00 is invalid, return and do nothing.
                }
                
                dateDigits[1] = digit;
            }
            else // If the second digit is zero:
            {
                if(digit > 0) // If the next digit isn't a zero:
                {
                    dateDigits[1] = digit;
                }
                else // If the next digit *is* a zero:
                {
                    return false; // Zero isn't accepted here, return and do nothing.
                }
            }
        }
        else if(dayIndex == 2) // If the first month digit is being changed:
        {
            // The month digits are kept between 01 and 12. A first digit of 1 limits the second to
            // 0, 1 or 2, and a first digit of 0 changes a second 0 to 1.
            if(digit > 1) return false; // Only handle digits 0 or 1 here.
            
            dateDigits[2] = digit;
            
            if(digit == 1) // If a 1 was entered:
            {
                if(dateDigits[3] > 2) // If the other digit wasn't 0 1 or 2:
                {
                    dateDigits[3] = 0; // Set the next digit to 0 forcefully.
                }
            }
            
            if(digit == 0) // If a 0 was entered:
            {
                if(dateDigits[3] == 0) // If the next digit is also 0:
                {
                    dateDigits[3] = 1; // Set the next digit to 1 so the user can understand what's going on.
                }
            }
        }
        else if(dayIndex == 3) // If the second month digit is being changed:
        {
            if(dateDigits[2] > 0) // If the first digit isn't zero:
            {
                if(digit > 2) // If the digit is above 2:
                {
                    return false; // Only values 0 to 2 can be entered here.
                }
                
                dateDigits[3] = digit;
            }
            else // If the first digit is zero:
            {
                if(digit > 0) // If the next digit isn't a zero:
                {
                    dateDigits[3] = digit;
                }
                else // If the next digit *is* a zero:
                {
                    return false; // A month of 00 is invalid, return and do nothing.
                }
            }
        }
        else if(dayIndex == 4) // If the first year digit is being changed:
        {
            // Only 1 or 2 is accepted as the first year digit, and it also sets the second digit,
            // giving a year starting 19 or 20.
            if(digit != 1 && digit != 2) return true; // Only 1 and 2 are stored here; other digits just advance.
            
            dateDigits[4] = digit;
            
            if(digit == 1) dateDigits[5] = 9; // Fill in 19 for the first two digits.
            else if(digit == 2) dateDigits[5] = 0; // Fill in 20 for the first two digits.
            else return true;
        }
        else if(dayIndex == 5) // If the second year digit is being changed:
        {
            // This digit can only have the values 0 and 9.
            
            if(dateDigits[4] == 2)
            {
                // Typing 9 here switches the century to 19, and typing 0 while it is 19 switches
                // it to 20. For example, from 2000, pressing 9 gives 1900 and keeps the last two
                // digits.
                if(digit == 9)
                {
                    dateDigits[4] = 1;
                    dateDigits[5] = 9;
                    
                    return true;
                }
                
                if(digit == 0) return true; // This is Ok to enter, we just won't change anything.
                
                return false; // If the digit didn't equal 0 or 9, it's not valid.
            }
            
            if(dateDigits[4] == 1)
            {
                if(digit == 0)
                {
                    dateDigits[4] = 2;
                    dateDigits[5] = 0;
                    
                    return true;
                }
                
                if(digit == 9) return true; // This is Ok to enter, we just won't change anything.
                
                return false; // If the digit didn't equal 0 or 9, it's not valid.
            }
            
            return true; // Neither 1 nor 2 were entered before so we shouldn't do anything here.
        }
        else if(dayIndex == 6 || dayIndex == 7) // If the last two digits are being changed:
        {
            // These don't need to be verified, 0-9 are valid.
            
            dateDigits[dayIndex] = digit;
        }
        else return true;
        
        return true;
    }
    
    private boolean isDateValid()
    {
        // Month lengths are indexed by month number, from 1 to 12. Slot 0 is not used.
        int maxDays[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        
        int day = (dateDigits[0] * 10) + (dateDigits[1]);
        int month = (dateDigits[2] * 10)  + (dateDigits[3]);
        // Four digits are put together, so slots 1, 9, 8, 7 give 1987.
        int year = (dateDigits[4] * 1000) + (dateDigits[5] * 100) + (dateDigits[6] * 10) + dateDigits[7];
        
        if(month == 2) // If the month is February:
        {
            // Any year divisible by 4 allows 29 February. For example, 1996 % 4 == 0 gives a limit
            // of 28 + 1 = 29, while 1997 gives 28.
            if((year % 4) == 0) // If it's a leap year:
            {
                if(day > (maxDays[month] + 1)) return false;
            }
            else // If it's not a leap year:
            {
                if(day > maxDays[month]) return false;
            }
        }
        else // If it's not February:
        {
            if(day > maxDays[month]) return false;
        }
        
        return true;
    }
    
    private boolean isDateInPast()
    {
        int day = (dateDigits[0] * 10) + (dateDigits[1]);
        // Calendar months count from zero, so 1 is taken off the entered month.
        int month = ((dateDigits[2] * 10)  + (dateDigits[3])) - 1;
        int year = (dateDigits[4] * 1000) + (dateDigits[5] * 100) + (dateDigits[6] * 10) + dateDigits[7];
        
        final Calendar now = Calendar.getInstance();
        
        now.set(Calendar.HOUR, 0);
        // now has minute 1 and the birth date minute 0, with both hour fields set to 0. So a date
        // equal to today's date still comes out one minute earlier and is accepted.
        now.set(Calendar.MINUTE, 1);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        
        final Calendar dob = Calendar.getInstance();
        
        // The day is set before the month and year on a Calendar that holds the current date. The
        // date is worked out only when before() reads the fields.
        dob.set(Calendar.DAY_OF_MONTH, day);
        dob.set(Calendar.MONTH, month);
        dob.set(Calendar.YEAR, year);
        
        dob.set(Calendar.HOUR, 0);
        dob.set(Calendar.MINUTE, 0);
        dob.set(Calendar.SECOND, 0);
        dob.set(Calendar.MILLISECOND, 0);
        
        if(dob.before(now)) return true;
        
        return false;
    }
    
    private void computeBiorhythms()
    {
        // Milliseconds in one day: 86,400,000.
        long day = 24l * 60l * 60l * 1000l;
        
        final Calendar now = Calendar.getInstance();
        
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.MINUTE, 1);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        
        int day0 = (dateDigits[0] * 10) + (dateDigits[1]);
        int month0 = ((dateDigits[2] * 10)  + (dateDigits[3])) - 1;
        int year0 = (dateDigits[4] * 1000) + (dateDigits[5] * 100) + (dateDigits[6] * 10) + dateDigits[7];
        
        final Calendar when = Calendar.getInstance();
        
        when.set(Calendar.DAY_OF_MONTH, day0);
        when.set(Calendar.MONTH, month0);
        when.set(Calendar.YEAR, year0);
        
        when.set(Calendar.HOUR, 0);
        when.set(Calendar.MINUTE, 0);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        
        long nowh = now.getTime().getTime();
        long whenh = when.getTime().getTime();
        
        // Whole days since birth, found by integer division of the millisecond difference. For
        // example, a difference of 864,000,000 ms gives 10 days.
        dayDelta = (nowh - whenh) / day;
        // Cycle lengths passed in are 28 days for emotional, 23 for physical and 33 for
        // intellectual. computePowerDays uses the same three lengths.
        emotionalLevel = Biorhythm.compute(28, dayDelta);
        physicalLevel = Biorhythm.compute(23, dayDelta);
        intellectualLevel = Biorhythm.compute(33, dayDelta);
        
        summaryText = "You are emotionally ";
        if(emotionalLevel > threshold) summaryText += emotionalWords[0][app.randomInt(3)];
        else if(emotionalLevel < -threshold) summaryText += emotionalWords[2][app.randomInt(3)];
        else summaryText += emotionalWords[1][app.randomInt(3)];
        
        summaryText += ", physically ";
        if(physicalLevel > threshold) summaryText += physicalWords[0][app.randomInt(3)];
        else if(physicalLevel < -threshold) summaryText += physicalWords[2][app.randomInt(3)];
        else summaryText += physicalWords[1][app.randomInt(3)];
        
        // "but" is used when physical is above threshold and intellectual below it, or the
        // reverse. For example, physical 70 and intellectual 10 give "but", while both at 70 give
        // "and". This test compares intellectual against +threshold, not -threshold.
        if(((physicalLevel > threshold && intellectualLevel < threshold) ||
            (physicalLevel < threshold && intellectualLevel > threshold)))
        {
            summaryText += " but";
        }
        else
        {
            summaryText += " and";
        }
        
        summaryText += " intellectually ";
        if(intellectualLevel > threshold) summaryText += intellectualWords[0][app.randomInt(3)];
        else if(intellectualLevel < -threshold) summaryText += intellectualWords[2][app.randomInt(3)];
        else summaryText += intellectualWords[1][app.randomInt(3)];
        
        summaryText += ".";
        
        System.out.println("Emo=" + emotionalLevel);
        System.out.println("Phy=" + physicalLevel);
        System.out.println("Int=" + intellectualLevel);
    }
    
    /**
     * Steps forward one day at a time from today, adding up the three cycle values for each day.
     * It records a power day when a rising total stops rising and the previous day's total was at
     * least 240. It stops after four are found.
     */
    private void computePowerDays()
    {
        int upcoming = 0;
        
        Date now = new Date();
        long delta = dayDelta;
        
        // Seeds the scan with the totals for yesterday and the day before, so a peak falling on
        // today can already be detected.
        int lastTry = Biorhythm.compute(23, delta - 1) + Biorhythm.compute(28, delta - 1) + Biorhythm.compute(33, delta - 1);
        int beforeLastTry = Biorhythm.compute(23, delta - 2) + Biorhythm.compute(28, delta - 2) + Biorhythm.compute(33, delta - 2);
        // lastOk says whether the total was still rising as of the previous day.
        boolean lastOk = true;

        if(lastTry > beforeLastTry)
        {
            lastOk = true;
        }
        else
        {
            lastOk = false;
        }
        
        long min = 160 + 80;
        
        while(upcoming < 4)
        {
            int value = Biorhythm.compute(23, delta) + Biorhythm.compute(28, delta) + Biorhythm.compute(33, delta);
            boolean ok = true;
            
            // A fall from the previous total ends a rise. An equal total still counts as rising.
            if(!(value >= lastTry)) // If we no longer gained:
            {
                ok = false;
                
                if(lastOk == true && lastTry >= min) // If the total was rising and peaked high enough, record a power day:
                {
                    // Days between today and the day being checked. The date stored is today's
                    // time plus that many whole days.
                    long spent = delta - dayDelta;
                    
                    powerDays[upcoming] = new Date(now.getTime() + (spent * ((long)24 * 60 * 60 * 1000)));
                    upcoming++;
                }
            }
            
            // Saves this day's result and total as the previous day's, before moving one day on.
            lastOk = ok;
            lastTry = value;
            delta++;
        }
        
        Calendar when = Calendar.getInstance();
        
        upcomingText = "";
        
        for(int i = 0; i < powerDays.length; i++)
        {
            when.setTime(powerDays[i]);
            // DAY_OF_WEEK counts from 1 for Sunday, so 1 is taken off to index WEEKDAYS.
            upcomingText += GraphCanvas.WEEKDAYS[when.get(Calendar.DAY_OF_WEEK) - 1] + ", ";
            
            int day = when.get(Calendar.DAY_OF_MONTH);
            // Adds the English ordinal ending: 1, 21 and 31 give "st", 2 and 22 give "nd", 3 and
            // 23 give "rd", and the rest give "th", so 11, 12 and 13 give "th".
            if(day == 1 || day == 21 || day == 31) upcomingText += "" + day + "st ";
            else if(day == 2 || day == 22) upcomingText += "" + day + "nd ";
            else if(day == 3 || day == 23) upcomingText += "" + day + "rd ";
            else upcomingText += "" + day + "th ";
            
            // Calendar.MONTH is zero-based and indexes MONTH_NAMES directly.
            upcomingText += GraphCanvas.MONTH_NAMES[when.get(Calendar.MONTH)] + " ";
            upcomingText += (when.get(Calendar.YEAR)) + "\n\n";
        }
    }
    
    /**
     * Reads the saved "dob" record one character per digit slot. If the record is missing it
     * returns false. If it is shorter than eight characters or holds a non-digit, the exception
     * makes it return false, and the slots read before the failure keep their new values.
     */
    private boolean loadDob()
    {
        try
        {
            if(!SaveStore.exists("dob")) return false;
            
            String value = new String(SaveStore.read("dob"));
            
            for(int i = 0; i < dateDigits.length; i++)
            {
                dateDigits[i] = Integer.parseInt("" + value.charAt(i));
            }
            
            // The results are worked out as soon as the date is loaded, so later calls to
            // showSummary and showPowerDays have data without another save.
            computeBiorhythms();
            computePowerDays();
            
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Saves the eight digits as an eight-character string in the same order loadDob reads them
     * back. It then refreshes the levels and power days. If the write fails, the exception is
     * printed and hasDob is left unchanged.
     */
    private void saveDob()
    {
        try
        {
            String value = "";
            
            for(int i = 0; i < dateDigits.length; i++)
            {
                value += Integer.toString(dateDigits[i]);
            }
            
            SaveStore.write(value.getBytes(), "dob");
            hasDob = true;
            
            computeBiorhythms();
            computePowerDays();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void startAnimation()
    {
        // A second call while the thread is running does nothing, so only one thread is started
        // per animationThread value.
        if(animationThread == null)
        {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }
    
    private void stopAnimation()
    {
        // Clearing the field stops run when it next checks the loop condition, which is after its
        // current frame and sleep.
        animationThread = null;
    }
    
    public final void run()
    {
        Thread thread = Thread.currentThread();
        
        // Each thread checks its own identity, so an old thread still sleeping after a stop and
        // start exits instead of running next to the new one.
        while(animationThread == thread)
        {
            if(scene != null) scene.update();
            repaint();
            // Waits for the repaint to finish before sleeping, so frames do not pile up. Each
            // frame takes the paint time plus 50 ms.
            serviceRepaints();

            try
            {
                Thread.sleep(50);
            }
            catch(Exception e)
            {}
        }
    }
    
    public final void showNotify()
    {
        // Animation runs only while the canvas is shown. hideNotify clears the thread reference so
        // the loop ends.
        startAnimation();
    }
    
    public final void hideNotify()
    {
        stopAnimation();
    }
}

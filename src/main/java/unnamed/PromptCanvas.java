/*
 * A full-screen MIDP canvas that draws a numbered series of prompt screens and turns key and touch
 * input into moves between them, calling back into AppState for data and actions. setState records
 * the new screenState and pre-wraps that screen's text into the shared static wrappedLines. paint
 * then only draws, choosing panels and soft-key labels by screenState. keyPressed handles
 * scrolling, soft keys and digit entry, and the pointer handlers map taps on stored Bounds or on
 * the keypad image into key codes for keyPressed. initialize must run before the first paint, and
 * releaseImages stops the repaint timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PromptCanvas
  extends Canvas
{
  /**
   * Controller set by initialize; setState (states 7 and 10) and most keyPressed branches call
   * into it, so it must be set first.
   */
  private AppState app;
  private Command leftCommand;
  private Command rightCommand;
  /**
   * Screen size copied from ScreenConfig in initialize; every layout below is computed from these
   * two values.
   */
  private int screenWidth;
  private int screenHeight;
  /**
   * Screen height minus 69, the y where the picker and message panels start, so it is the tallest
   * a list may grow.
   */
  private int textAreaHeight;
  private Image backgroundImage;
  private Image bannerImage;
  private Image screenshotImage;
  private Image whiteButtonImage;
  private Image blueButtonImage;
  private Image upArrowImage;
  private Image downArrowImage;
  private Image keypadImage;
  private Font boldFont;
  private Font plainFont;
  private Font smallFont;
  private Timer repaintTimer;
  /**
   * First country row shown by the picker; keyPressed moves it so selectedIndex stays within the
   * four visible rows.
   */
  private int listScrollOffset;
  private int selectedIndex;
  /**
   * Country count, refreshed by each drawCountryPicker call; keyPressed uses it as the DOWN limit
   * in state 1.
   */
  private int itemCount;
  /**
   * Set true by drawScrollableList when a list is clamped to its area, and only cleared by
   * setState; while true, UP/DOWN scroll the text and arrow taps are accepted.
   */
  private boolean listOverflows;
  /**
   * Index of the first wrapped line drawn; stays between 0 and totalItemCount minus
   * visibleItemCount.
   */
  private int scrollPosition;
  private int visibleItemCount;
  private int totalItemCount;
  /**
   * Country chosen in states 0, 1 or 8; while null, the help screen falls back to a fixed contact
   * address.
   */
  private String selectedCountry;
  private int screenState;
  private Object stateArg;
  /**
   * State before the last setState call; the help screen (7) returns to it on the left soft key.
   */
  private int previousState;
  private String pendingMessage;
  /**
   * Last message for state 6; kept when setState gets a null argument so the previous text is
   * shown again.
   */
  public String messageText;
  public String headerText;
  /**
   * Typed code, at most 8 digits; keyPressed appends and deletes, paint draws it with the cursor.
   */
  public StringBuffer digitBuffer;
  /**
   * Set after a rejected code so paint shows the error lines; the next key press in state 11
   * clears it.
   */
  public boolean pinError = false;
  /**
   * Soft bar height, set during paint in states 6, 8 and 11 from the bar font's height plus 4; it
   * is 0 until then, and keypad placement and pointerReleased both read it.
   */
  public int bottomBarHeight;
  
  /**
   * Tap areas for the scroll arrows and soft keys, rebuilt or moved while drawing and tested by
   * pointerPressed.
   */
  public Bounds upArrowButton;
  public Bounds downArrowButton;
  public Bounds rightSoftKey;
  public Bounds leftSoftKey;
  
  /**
   * Labels last given to updateSoftKeys; a new Bounds is made only when a label differs from
   * these.
   */
  public String leftLabel = "";
  public String rightLabel = "";
  /**
   * Lines produced by wrapText for the current screen, shared by every paint case that draws a
   * list.
   */
  public static String[] wrappedLines;
  
  /**
   * Timing for the button animation in drawMessageScreen; since lastButtonTime starts at 0, the
   * first draw moves buttonFrame from -1 to 0 at once.
   */
  private static long lastButtonTime = 0;
  private static int buttonFrame = -1;
  
  public PromptCanvas()
  {
    // Full-screen mode removes the platform's command bar, so the canvas draws its own soft-key
    // labels at the bottom.
    setFullScreenMode(true);
  }
  
  /**
   * Each frame is drawn from scratch: clear, background centred (anchor 3 is HCENTER|VCENTER),
   * banner at top-left (anchor 20 is TOP|LEFT), then the current screen's content and soft keys.
   * Any exception ends the frame early, and the timer's next repaint draws again.
   */
  public final void paint(Graphics g)
  {
    try
    {
      clearBackground(g);
      g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, 3);
      g.drawImage(bannerImage, 0, 0, 20);
      switch (screenState)
      {
      case 0: 
        drawCenteredList(g, wrappedLines, plainFont);
        drawSoftKeyBar(g, StringTable.strings[36], StringTable.strings[32]);
        break;
      case 1: 
        g.setColor(16777215);
        g.drawString(StringTable.strings[3], screenWidth / 2, 39, 17);
        drawCountryPicker(g, 69, app.getCountries(), selectedIndex);
        drawSoftKeyBar(g, StringTable.strings[36], StringTable.strings[35]);
        break;
      case 2: 
        drawSoftKeyBar(g, StringTable.strings[36], StringTable.strings[35]);
        break;
      case 3: 
        drawCountryHeader(g);
        drawSoftKeyBar(g, StringTable.strings[36], StringTable.strings[32]);
        break;
      case 4: 
        drawMessageScreen(g, StringTable.strings[7], pendingMessage);
        drawSoftKeyBar(g, StringTable.strings[39], "");
        break;
      case 5: 
        drawCenteredList(g, wrappedLines, plainFont);
        drawSoftKeyBar(g, StringTable.strings[36], "");
        break;
      case 6: 
        // The list leaves room for the keypad plus 35 pixels, and y is its natural height (10
        // pixels padding above and below). Example: screenHeight 320, bottomBarHeight 18, keypad
        // 100 tall, three 14-pixel lines give y 62 and startY 320-18-100-62-30 = 110.
        int reducedTextAreaHeight = textAreaHeight - keypadImage.getHeight() - 35;
        int y = 20 + wrappedLines.length * smallFont.getHeight();
        int startY = screenHeight - bottomBarHeight - keypadImage.getHeight() - y - 30;
        drawScrollableList(g, wrappedLines, startY, reducedTextAreaHeight, smallFont);
        drawSoftKeyBar(g, StringTable.strings[36], "");
        // drawSoftKeyBar has just set the bar font, so this matches the bar's own height; the
        // startY above uses the value from the previous frame.
        bottomBarHeight = g.getFont().getHeight() + 4;
        // Anchor 33 is BOTTOM|HCENTER, so the keypad sits directly on the soft bar;
        // pointerReleased computes the same rectangle.
        g.drawImage(keypadImage, screenWidth / 2, screenHeight - bottomBarHeight, 33);
        break;
      case 7: 
        g.setColor(16777215);
        g.drawString(StringTable.strings[17], screenWidth / 2, 39, 17);
        // The help text starts one font line below its title, and its height leaves room for two
        // arrow buttons.
        drawScrollableList(g, wrappedLines, 39 + g.getFont().getHeight(), textAreaHeight - upArrowButton.height * 2, smallFont);
        drawSoftKeyBar(g, StringTable.strings[37], "");
        break;
      case 8: 
        reducedTextAreaHeight = textAreaHeight - keypadImage.getHeight() - 35;
        y = 20 + wrappedLines.length * smallFont.getHeight();
        // As in state 6, the list's bottom sits 30 pixels above the keypad.
        startY = screenHeight - bottomBarHeight - keypadImage.getHeight() - y - 30;
        drawScrollableList(g, wrappedLines, startY, reducedTextAreaHeight, smallFont);
        drawSoftKeyBar(g, StringTable.strings[36], StringTable.strings[32]);
        bottomBarHeight = g.getFont().getHeight() + 4;
        g.drawImage(keypadImage, screenWidth / 2, screenHeight - bottomBarHeight, 33);
        break;
      case 9: 
        drawCenteredList(g, wrappedLines, smallFont);
        drawSoftKeyBar(g, StringTable.strings[34], StringTable.strings[33]);
        break;
      case 10: 
        drawCenteredList(g, wrappedLines, smallFont);
        drawSoftKeyBar(g, StringTable.strings[34], StringTable.strings[33]);
        break;
      case 11: 
        // code entry box with a blinking cursor after the typed digits
        g.setColor(16777215);
        g.setFont(smallFont);
        int boxY = 39 + smallFont.getHeight();
        // The box fits eight digits plus 40 pixels, matching the 8-digit limit in keyPressed;
        // textX is where eight digits would start if centred.
        int boxWidth = smallFont.stringWidth("12345678") + 40;
        int boxHeight = smallFont.getHeight() * 2;
        int textX = screenWidth / 2 - smallFont.stringWidth("12345678") / 2;
        int textY = boxY + smallFont.getHeight() / 2;
        g.drawString(StringTable.strings[28], screenWidth / 2, 39, 17);
        drawPanel(g, boxY, boxWidth, boxHeight);
        g.setColor(20367);
        g.drawString(digitBuffer.toString(), textX, textY, 20);
        // The cursor shows during the first 250 ms of each 500 ms, so the 200 ms repaint timer
        // makes it blink.
        if (System.currentTimeMillis() % 500L < 250L) {
          g.fillRect(smallFont.stringWidth(digitBuffer.toString()) + textX + 2, textY, 3, 
            smallFont.getHeight());
        }
        if (pinError)
        {
          g.setColor(16711680);
          g.drawString(StringTable.strings[29], screenWidth / 2, boxY + boxHeight + 4, 17);
          g.drawString(StringTable.strings[30], screenWidth / 2, boxY + boxHeight + 2 + g.getFont().getHeight(), 17);
        }
        bottomBarHeight = g.getFont().getHeight() + 4;
        g.drawImage(keypadImage, screenWidth / 2, screenHeight - bottomBarHeight, 33);
        drawSoftKeyBar(g, StringTable.strings[39], StringTable.strings[42]);
        
        break;
      case 12: 
        drawCenteredList(g, wrappedLines, plainFont);
        drawSoftKeyBar(g, StringTable.strings[36], "");
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Loads fonts and images, sizes the layout from ScreenConfig and starts the repaint timer; it
   * must run before the first paint or setState, and it always returns true.
   */
  public final boolean initialize(AppState controller)
  {
    this.app = controller;
    screenWidth = ScreenConfig.width;
    screenHeight = ScreenConfig.height;
    // 69 is the top y of the content area used by the picker and the message panel.
    textAreaHeight = (screenHeight - 69);
    boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    loadImages();
    
    repaintTimer = new Timer();
    // Repaints every 200 ms from the start, which drives the blinking cursor and the button
    // animation; releaseImages cancels the timer.
    repaintTimer.schedule(new TimerTask()
    {
      public final void run()
      {
        repaint();
      }
    }, 0L, 200L);
    digitBuffer = new StringBuffer(8);
    return true;
  }
  
  public final void goToState(int newState)
  {
    setState(newState, null);
  }
  
  /**
   * Stores the previous state and argument, then builds wrappedLines for the new screen so paint
   * only has to draw. States 1, 2 and 11 keep the lines they had, and state 8 in a mode other than
   * 0, 1 or 3 keeps them too.
   */
  public final void setState(int newState, Object arg)
  {
    previousState = screenState;
    screenState = newState;
    stateArg = arg;
    switch (screenState)
    {
    case 0: 
      // The strings are joined with a space; a "|" inside any string becomes a line break in
      // wrapLines.
      wrapText(StringTable.strings[1] + " " + StringTable.strings[2], 
        plainFont);
      break;
    case 1: 
      break;
    case 3: 
      wrapText(StringTable.strings[6] + " " + StringTable.strings[2], 
        smallFont);
      break;
    case 4: 
      if (stateArg != null) {
        pendingMessage = ((String)stateArg);
      }
      break;
    case 5: 
      wrapText(StringTable.strings[14], plainFont);
      break;
    case 6: 
      if (stateArg != null) {
        messageText = ((String)stateArg);
      }
      wrapText(messageText, smallFont);
      break;
    case 7: 
      String intro;
      // Modes 1 and 3 choose one intro string and all other modes choose another.
      if ((AppState.mode == 1) || (AppState.mode == 3)) {
        intro = StringTable.strings[19];
      } else {
        intro = StringTable.strings[18];
      }
      String text;
      // With no country chosen, template 20 gets a fixed address; with an empty phone for the
      // country, template 20 gets only its email; otherwise template 21 gets email and phone. "||"
      // leaves a blank line between the intro and the contact details.
      if (selectedCountry == null) {
        text = 
          intro + "||" + 
          StringTable.getString(20, new String[] { "support@ vendor.example" });
      } else if (app.getSupportPhone(selectedCountry).equals("")) {
        text = intro + "||" + StringTable.getString(20, new String[] { 
          app.getSupportEmail(selectedCountry) });
      } else {
        text = intro + "||" + 
          StringTable.getString(21, new String[] { 
          app.getSupportEmail(selectedCountry), 
          app.getSupportPhone(selectedCountry) });
      }
      wrapText(text, smallFont);
      break;
    case 8: 
      if (AppState.mode == 0) {
        wrapText(StringTable.strings[11], smallFont);
      } else if ((AppState.mode == 1) || (AppState.mode == 3)) {
        wrapText(StringTable.strings[12], smallFont);
      }
      break;
    case 9: 
      wrapText(StringTable.strings[13], smallFont);
      break;
    case 10: 
      if (stateArg != null) {
        headerText = ((String)stateArg);
      }
      // Example: a total of 5 with usedCount 2 gives remaining 4; template 23 receives total,
      // remaining and total.
      int remaining = app.getTotal(app.currentItem) - app.usedCount + 1;
      String message = headerText == null ? "" : headerText + "||";
      message = message + 
        StringTable.getString(23, new String[] { 
        String.valueOf(app.getTotal(app.currentItem)), 
        String.valueOf(remaining), 
        String.valueOf(app.getTotal(app.currentItem)) });
      
      wrapText(message, smallFont);
      break;
    case 2: 
      break;
    case 11: 
      break;
    case 12: 
      wrapText(StringTable.strings[31], plainFont);
    }
    // A new screen starts unscrolled; the next drawScrollableList sets listOverflows again if the
    // new text is too tall.
    listOverflows = false;
    scrollPosition = 0;
    // serviceRepaints makes the new screen paint before this returns, so a later blocking call
    // still leaves it visible.
    repaint();
    serviceRepaints();
  }
  
  /**
   * Handles all input: game-action scrolling first, then the current screen's own keys, then a
   * short pause and a repaint. Pointer handlers also call it with synthetic codes.
   */
  public final void keyPressed(int keyCode)
  {
    int leftKeyCode = ScreenConfig.leftSoftKeyCode;
    int rightKeyCode = ScreenConfig.rightSoftKeyCode;
    int key;
    try
    {
      // getGameAction throws IllegalArgumentException for codes that are not valid keys, such as
      // the 0 sent by a tap on nothing; those become action 0.
      key = getGameAction(keyCode);
    }
    catch (Exception e)
    {
      key = 0;
    }
    // With swapped soft keys the codes trade places, matching the label swap in drawSoftKeyBar.
    if (ScreenConfig.softKeysSwapped)
    {
      leftKeyCode = ScreenConfig.rightSoftKeyCode;
      rightKeyCode = ScreenConfig.leftSoftKeyCode;
    }
    // The help key opens the help screen from anywhere except help itself and code entry, where
    // the number keys are needed.
    if ((keyCode == ScreenConfig.helpKeyCode) && (screenState != 7) && 
      (screenState != 11))
    {
      goToState(7);
      return;
    }
    // This scrolling runs in every state while the text overflows; the DOWN limit stops the last
    // page at the final line.
    if (listOverflows) {
      if (key == Canvas.UP)
      {
        if (scrollPosition > 0) {
          scrollPosition -= 1;
        }
      }
      else if ((key == Canvas.DOWN) && (scrollPosition + visibleItemCount < totalItemCount)) {
        scrollPosition += 1;
      }
    }
    switch (screenState)
    {
    case 0: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      } else if (keyCode == rightKeyCode) {
        String[] countries = app.getCountries();
        // With a single country the picker is skipped and that country's details screen opens
        // directly.
        if (countries.length == 1)
        {
          selectedCountry = countries[0];
          goToState(3);
        }
        else
        {
          goToState(1);
        }
      }
      break;
    case 1: 
      // The picker window is four rows from listScrollOffset. Example: offset 0 and index 3, DOWN
      // gives index 4, which is past 0+4-1, so offset becomes 1.
      if (key == Canvas.UP)
      {
        if (selectedIndex > 0) {
          selectedIndex -= 1;
        }
        if (selectedIndex < listScrollOffset) {
          listScrollOffset -= 1;
        }
      }
      else if (key == Canvas.DOWN)
      {
        if (selectedIndex < itemCount - 1) {
          selectedIndex += 1;
        }
        if (selectedIndex > listScrollOffset + 4 - 1) {
          listScrollOffset += 1;
        }
      }
      else if (keyCode == leftKeyCode)
      {
        app.cancel();
      }
      else if ((keyCode == rightKeyCode) || (key == Canvas.FIRE))
      {
        selectedCountry = app.getCountries()[selectedIndex];
        goToState(3);
      }
      break;
    case 3: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      } else if (keyCode == rightKeyCode) {
        app.selectCountry(selectedCountry);
      }
      break;
    case 2: 
      break;
    case 11: 
      // Any key in code entry hides the previous error message.
      pinError = false;
      if (keyCode == ScreenConfig.clearKeyCode)
      {
        if (digitBuffer.length() > 0) {
          digitBuffer.deleteCharAt(digitBuffer.length() - 1);
        }
        break;
      }
      // Digits beyond eight are ignored, while the clear key above still works at the limit.
      if (digitBuffer.length() < 8) {
        switch (keyCode)
        {
        case Canvas.KEY_NUM0: 
          digitBuffer.append('0');
          break;
        case Canvas.KEY_NUM1: 
          digitBuffer.append('1');
          break;
        case Canvas.KEY_NUM2: 
          digitBuffer.append('2');
          break;
        case Canvas.KEY_NUM3: 
          digitBuffer.append('3');
          break;
        case Canvas.KEY_NUM4: 
          digitBuffer.append('4');
          break;
        case Canvas.KEY_NUM5: 
          digitBuffer.append('5');
          break;
        case Canvas.KEY_NUM6: 
          digitBuffer.append('6');
          break;
        case Canvas.KEY_NUM7: 
          digitBuffer.append('7');
          break;
        case Canvas.KEY_NUM8: 
          digitBuffer.append('8');
          break;
        case Canvas.KEY_NUM9: 
          digitBuffer.append('9');
        }
      }
      // The right soft key submits the code. On rejection the buffer is emptied and state 11 is
      // entered again so the error paints at once.
      if (keyCode == rightKeyCode) {
        if (app.verifyCode(digitBuffer.toString()))
        {
          app.codeAccepted();
        }
        else
        {
          pinError = true;
          digitBuffer = new StringBuffer(8);
          goToState(11);
        }
      }
      if (keyCode == leftKeyCode) {
        app.codeCancelled();
      }
      break;
    case 6: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      }
      break;
    case 4: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      }
      break;
    case 7: 
      if (keyCode == leftKeyCode) {
        goToState(previousState);
      }
      break;
    case 5: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      }
      break;
    case 12: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      }
      break;
    case 8: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      } else if (keyCode == rightKeyCode) {
        String[] countries = app.getCountries();
        if (countries.length == 1)
        {
          selectedCountry = countries[0];
          goToState(3);
        }
        else
        {
          goToState(1);
        }
      }
      break;
    case 9: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      } else if (keyCode == rightKeyCode) {
        goToState(10);
      }
      break;
    case 10: 
      if (keyCode == leftKeyCode) {
        app.cancel();
      }
      if (keyCode == rightKeyCode)
      {
        // The waiting message is painted (setState services repaints) before submit is called with
        // the current item.
        setState(4, StringTable.strings[8]);
        app.submit(app.currentItem);
      }
      break;
    }
    try
    {
      // The short pause before repainting slows down handling of repeated presses.
      Thread.sleep(30L);
    }
    catch (Exception e) {}
    repaint();
  }
  
  /**
   * Turns a tap into a key code: the soft-key areas give the configured left or right code. On the
   * picker, or when text overflows, a tap on an arrow overrides that and sends -1 or -2, which
   * keyPressed passes through getGameAction. A tap on nothing sends 0.
   */
  public final void pointerPressed(int x, int y)
  {
    int key = 0;
    if ((leftSoftKey != null) && (leftSoftKey.contains(x, y)))
    {
      key = ScreenConfig.leftSoftKeyCode;
    }
    else if ((rightSoftKey != null) && (rightSoftKey.contains(x, y)))
    {
      key = ScreenConfig.rightSoftKeyCode;
    }
    if ((screenState == 1) || (listOverflows)) {
      if ((upArrowButton != null) && (upArrowButton.contains(x, y)))
      {
        key = -1;
      }
      else if ((downArrowButton != null) && (downArrowButton.contains(x, y)))
      {
        key = -2;
      }
    }
    keyPressed(key);
  }
  
  /**
   * Maps a released tap on the keypad image to a key code. The image is a 3-by-4 grid whose bottom
   * row is split in half into 0 and clear. Example: a 120x160 keypad gives 40x40 cells, and a tap
   * at (50, 45) inside it selects row two, column two, KEY_NUM5. Taps exactly on a cell edge match
   * no cell and send nothing.
   */
  public final void pointerReleased(int x, int y)
  {
    int key = 0;
    // Same placement paint uses for the keypad: horizontally centred, bottom edge on the soft bar.
    int keypadX = screenWidth / 2 - keypadImage.getWidth() / 2;
    int keypadY = screenHeight - bottomBarHeight - keypadImage.getHeight();
    int buttonHeight = keypadImage.getHeight() / 4;
    int buttonWidth = keypadImage.getWidth() / 3;
    x -= keypadX;
    y -= keypadY;
    if (screenState == 11)
    {
      if ((y > 0) && (y < buttonHeight))
      {
        if ((x > 0) && (x < buttonWidth)) {
          key = Canvas.KEY_NUM1;
        }
        if ((x > buttonWidth) && (x < 2 * buttonWidth)) {
          key = Canvas.KEY_NUM2;
        }
        if ((x > 2 * buttonWidth) && (x < 3 * buttonWidth)) {
          key = Canvas.KEY_NUM3;
        }
      }
      if ((y > buttonHeight) && (y < 2 * buttonHeight))
      {
        if ((x > 0) && (x < buttonWidth)) {
          key = Canvas.KEY_NUM4;
        }
        if ((x > buttonWidth) && (x < 2 * buttonWidth)) {
          key = Canvas.KEY_NUM5;
        }
        if ((x > 2 * buttonWidth) && (x < 3 * buttonWidth)) {
          key = Canvas.KEY_NUM6;
        }
      }
      if ((y > 2 * buttonHeight) && (y < 3 * buttonHeight))
      {
        if ((x > 0) && (x < buttonWidth)) {
          key = Canvas.KEY_NUM7;
        }
        if ((x > buttonWidth) && (x < 2 * buttonWidth)) {
          key = Canvas.KEY_NUM8;
        }
        if ((x > 2 * buttonWidth) && (x < 3 * buttonWidth)) {
          key = Canvas.KEY_NUM9;
        }
      }
      if ((y > 3 * buttonHeight) && (y < 4 * buttonHeight))
      {
        if ((x > 0) && (x < keypadImage.getWidth() / 2)) {
          key = Canvas.KEY_NUM0;
        }
        if ((x > keypadImage.getWidth() / 2) && (x < keypadImage.getWidth())) {
          key = ScreenConfig.clearKeyCode;
        }
      }
    }
    else if (((screenState == 6) || (screenState == 8)) && 
      (y > 0) && (y < buttonHeight) && (x > 0) && (x < buttonWidth))
    {
      key = Canvas.KEY_NUM1;
    }
    if (key != 0) {
      keyPressed(key);
    }
  }
  
  /**
   * Fills the whole screen before drawing, so nothing from the previous screen remains.
   */
  private void clearBackground(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // The soft keys are drawn as part of the canvas, so any Command objects are taken off on every
    // paint. MicroEmulator's removeCommand throws on null, where MIDP has it do nothing.
    if (leftCommand != null) {
      removeCommand(leftCommand);
    }
    if (rightCommand != null) {
      removeCommand(rightCommand);
    }
  }
  
  /**
   * Lines are wrapped to the panel width (screen minus 20) less 20 pixels of padding, e.g. 200
   * pixels on a 240-pixel screen.
   */
  private void wrapText(String text, Font font)
  {
    int bodyWidth = screenWidth - 20;
    int textWidth = bodyWidth - 20;
    wrappedLines = wrapLines(text, textWidth, font);
  }
  
  /**
   * Draws lines inside a panel whose natural height is 20 plus one font height per line. If that
   * exceeds maxHeight, the panel is clamped, visibleItemCount becomes (maxHeight-20)/itemHeight
   * and listOverflows is set. Example: maxHeight 100 with 14-pixel lines shows 5 lines. Lines from
   * scrollPosition are centred at (10+bodyWidth)/2+5, which is 120 on a 240-pixel screen.
   */
  private void drawScrollableList(Graphics g, String[] items, int startY, int maxHeight, Font fontToUse)
  {
    int listHeight = 0;
    int bodyWidth = screenWidth - 20;
    totalItemCount = items.length;
    int itemHeight = fontToUse.getHeight();
    listHeight = 20 + items.length * itemHeight;
    int topY = startY;
    if (listHeight > maxHeight)
    {
      listHeight = maxHeight;
      visibleItemCount = ((listHeight - 20) / itemHeight);
      listOverflows = true;
    }
    else
    {
      visibleItemCount = totalItemCount;
    }
    drawPanel(g, topY, bodyWidth, listHeight);
    int currentY = topY + 10;
    g.setFont(fontToUse);
    g.setColor(20367);
    for (int i = scrollPosition; 
      (i < items.length) && (i < scrollPosition + visibleItemCount); i++)
    {
      g.drawString(items[i], (10 + bodyWidth) / 2 + 5, currentY, 17);
      currentY += itemHeight;
    }
    // Arrows sit 5 pixels below the panel, up at the centre and down just left of it, each shown
    // only when there is text in that direction.
    if (scrollPosition > 0) {
      g.drawImage(upArrowImage, screenWidth >> 1, topY + listHeight + 5, 0);
    }
    if (scrollPosition + visibleItemCount < items.length) {
      g.drawImage(downArrowImage, (screenWidth >> 1) - 
        downArrowImage.getWidth(), topY + listHeight + 5, 0);
    }
    // The arrow tap areas follow the panel even when the arrows are hidden, so pointerPressed
    // always tests the current spot.
    if (upArrowButton == null) {
      upArrowButton = new Bounds(upArrowImage, screenWidth >> 1, 
        topY + listHeight + 5, 0);
    } else {
      upArrowButton.setPosition(screenWidth >> 1, topY + listHeight + 5);
    }
    if (downArrowButton == null)
    {
      downArrowButton = new Bounds(downArrowImage, 
        (screenWidth >> 1) - downArrowImage.getWidth(), topY + listHeight + 5, 0);
    }
    else
    {
      downArrowButton.setPosition((screenWidth >> 1) - 
        downArrowImage.getWidth(), topY + listHeight + 5);
    }
  }
  
  /**
   * Centres the list vertically by its natural height; when that is clamped, the shorter panel
   * still starts at the same top.
   */
  private void drawCenteredList(Graphics g, String[] items, Font fontToUse)
  {
    int listHeight = 0;
    int itemHeight = fontToUse.getHeight();
    listHeight = 20 + items.length * itemHeight;
    int topY = screenHeight / 2 - listHeight / 2;
    int maxHeight = textAreaHeight;
    drawScrollableList(g, items, topY, maxHeight, fontToUse);
  }
  
  /**
   * The panel is as wide as the widest name (at least 5) plus 20, and shows at most four rows,
   * each one font height plus 4. Rows are drawn from listScrollOffset with the selected row
   * highlighted. The arrows depend on the selection, not on the scroll offset.
   */
  private void drawCountryPicker(Graphics g, int topY, String[] items, int selected)
  {
    Font fontToUse = g.getFont();
    int maxTextWidth = 5;
    itemCount = items.length;
    for (int i = 0; i < itemCount; i++) {
      if (fontToUse.stringWidth(items[i]) > maxTextWidth) {
        maxTextWidth = fontToUse.stringWidth(items[i]);
      }
    }
    int numVisibleItems = itemCount > 4 ? 4 : itemCount;
    int panelWidth = maxTextWidth + 20;
    int panelHeight = 20 + numVisibleItems * (4 + fontToUse.getHeight());
    int panelX = screenWidth / 2 - panelWidth / 2;
    drawPanel(g, topY, panelWidth, panelHeight);
    int currentY = topY + 10 + 2;
    for (int j = listScrollOffset; 
      j < listScrollOffset + numVisibleItems; j++)
    {
      if (j == selected)
      {
        g.setColor(13033849);
        g.fillRect(panelX + 1, currentY - 2, panelWidth - 1, 
          fontToUse.getHeight() + 4);
        g.setColor(0);
      }
      else
      {
        g.setColor(20367);
      }
      g.drawString(items[j], panelX + panelWidth / 2, currentY + 2, 17);
      currentY += fontToUse.getHeight() + 4;
    }
    if (selected > 0) {
      g.drawImage(upArrowImage, screenWidth >> 1, topY + panelHeight + 5, 0);
    }
    if (selected < itemCount - 1) {
      g.drawImage(downArrowImage, (screenWidth >> 1) - 
        downArrowImage.getWidth(), topY + panelHeight + 5, 0);
    }
    if (upArrowButton == null) {
      upArrowButton = new Bounds(upArrowImage, screenWidth >> 1, 
        topY + panelHeight + 5, 0);
    } else {
      upArrowButton.setPosition(screenWidth >> 1, topY + panelHeight + 5);
    }
    if (downArrowButton == null)
    {
      downArrowButton = new Bounds(downArrowImage, 
        (screenWidth >> 1) - downArrowImage.getWidth(), topY + panelHeight + 5, 0);
    }
    else
    {
      downArrowButton.setPosition((screenWidth >> 1) - 
        downArrowImage.getWidth(), topY + panelHeight + 5);
    }
  }
  
  /**
   * Draws a fixed 160-pixel panel at y 69 with the heading, four animated buttons at y 134 and the
   * wrapped message from y 169. Buttons are spaced (textWidth-40)/3 apart; on a 240-pixel screen
   * that is 53, giving x 50, 103, 156 and 209, each drawn 5 pixels to the left.
   */
  private void drawMessageScreen(Graphics g, String heading, String message)
  {
    Font fontToUse = g.getFont();
    int panelWidth = screenWidth - 20;
    int textWidth = panelWidth - 20;
    int lineHeight = fontToUse.getHeight();
    int panelHeight = 160;
    int panelY = 69;
    drawPanel(g, panelY, panelWidth, panelHeight);
    int currentY = panelY + 10;
    g.setColor(20367);
    g.drawString(heading, (10 + panelWidth) / 2 + 5, currentY, 17);
    currentY += 60;
    // advance the highlighted button once a second
    if (System.currentTimeMillis() - lastButtonTime > 1000L)
    {
      lastButtonTime = System.currentTimeMillis();
      if (buttonFrame < 3) {
        buttonFrame += 1;
      } else {
        buttonFrame = 0;
      }
    }
    int buttonX = 50;
    for (int i = 0; i < 4; i++)
    {
      if (i == buttonFrame) {
        g.drawImage(blueButtonImage, buttonX - 5, 134, 3);
      } else {
        g.drawImage(whiteButtonImage, buttonX - 5, 134, 3);
      }
      buttonX += (textWidth - 40) / 3;
    }
    currentY += 30;
    String[] lines = wrapLines(message, textWidth, fontToUse);
    g.setColor(20367);
    for (int j = 0; j < lines.length; j++)
    {
      g.drawString(lines[j], (10 + panelWidth) / 2 + 5, currentY, 17);
      currentY += lineHeight;
    }
  }
  
  /**
   * Title in the bold font and the chosen country's details at the left, with the screenshot
   * anchored top-right (anchor 24) 10 pixels from the edge over an offset filled rectangle with an
   * outline. The wrapped text starts 15 pixels below the screenshot and may use the rest of
   * textAreaHeight.
   */
  private void drawCountryHeader(Graphics g)
  {
    g.setFont(boldFont);
    g.setColor(16777215);
    g.drawString(StringTable.strings[0], 10, 39, 20);
    int currentY = 39 + g.getFont().getHeight();
    g.setFont(plainFont);
    g.setColor(16777215);
    g.drawString(app.getCountryDetails(selectedCountry), 10, currentY, 20);
    g.setColor(265499);
    g.fillRect(screenWidth - 10 - screenshotImage.getWidth() + 5, 39 + 4, 
      screenshotImage.getWidth(), screenshotImage.getHeight() + 1);
    g.setColor(16777215);
    g.drawRect(screenWidth - 10 - screenshotImage.getWidth() - 1, 39 - 1, 
      screenshotImage.getWidth() + 1, screenshotImage.getHeight() + 1);
    g.drawImage(screenshotImage, screenWidth - 10, 39, 24);
    
    int y = 39 + screenshotImage.getHeight() + 15;
    drawScrollableList(g, wrappedLines, y, textAreaHeight - y, smallFont);
  }
  
  /**
   * Centres a panel horizontally: the fill offset by 5 pixels goes down first, then the panel and
   * its outline cover it.
   */
  private void drawPanel(Graphics g, int topY, int panelWidth, int panelHeight)
  {
    int x = screenWidth / 2 - panelWidth / 2;
    g.setColor(265499);
    g.fillRect(x + 5, topY + 5, panelWidth, panelHeight);
    g.setColor(16777215);
    g.fillRect(x, topY, panelWidth, panelHeight);
    g.setColor(0);
    g.drawRect(x, topY, panelWidth, panelHeight);
  }
  
  /**
   * Greedily fills lines up to maxWidth, breaking at "|" words. Each filled line starts with a
   * space, since a space is put before every word, and "||" gives a line holding only a space.
   * Empty text gives an empty array. On an exception the lines built so far are returned.
   */
  private String[] wrapLines(String text, int maxWidth, Font fontToUse)
  {
    Vector words = splitWords(text);
    Vector lines = new Vector();
    
    String currentLine = "";
    try
    {
      while (words.size() > 0)
      {
        // A word that fits with the space put before it starts a normal fill; the inner loop then
        // re-takes that same word, since currentLine starts empty.
        if ((words.size() > 0) && 
          (fontToUse.stringWidth(" " + words.elementAt(0)) <= maxWidth))
        {
          // fill the line until it is full or a "|" break follows
          while ((words.size() > 0) && 
            (!words.elementAt(0).equals("|")) && 
            (fontToUse.stringWidth(currentLine + ' ' + words.elementAt(0)) <= maxWidth))
          {
            currentLine = currentLine + ' ' + 
              words.elementAt(0);
            words.removeElementAt(0);
          }
        }
        else
        {
          // a word wider than the line gets a line of its own
          currentLine = (String)words.elementAt(0);
          words.removeElementAt(0);
        }
        lines.addElement(currentLine);
        if ((words.size() > 0) && 
          (words.elementAt(0).equals("|"))) {
          words.removeElementAt(0);
        }
        currentLine = "";
      }
    }
    catch (Exception e)
    {
      System.out.println("Exception (lines) e: " + e);
    }
    String[] returnedLines = new String[lines.size()];
    lines.copyInto(returnedLines);
    return returnedLines;
  }
  
  /**
   * Splits on spaces and "|", keeping each "|" as its own word. Example: "a b|c" gives "a", "b",
   * "|", "c". Two separators in a row yield an empty word, and null text ends in the catch with an
   * empty vector.
   */
  private static Vector splitWords(String text)
  {
    int i = 0;
    Vector words = new Vector();
    try
    {
      while (text.length() != 0)
      {
        while ((i < text.length()) && (text.charAt(i) != ' ') && 
          (text.charAt(i) != '|')) {
          i++;
        }
        words.addElement(text.substring(0, i));
        if ((i < text.length()) && (text.charAt(i) == '|')) {
          words.addElement("|");
        }
        i++;
        if (i < text.length()) {
          text = text.substring(i, text.length());
        } else {
          text = "";
        }
        i = 0;
      }
    }
    catch (Exception e)
    {
      System.out.println("Exception (words) e: " + e);
    }
    return words;
  }
  
  /**
   * A null or empty label clears the tap area, so a tap there sends no soft-key code. Bounds use
   * the same anchors as the drawn text (36 BOTTOM|LEFT, 40 BOTTOM|RIGHT).
   */
  private void updateSoftKeys(String leftText, String rightText)
  {
    if (!leftLabel.equals(leftText))
    {
      if ((leftText != null) && (!leftText.equals(""))) {
        leftSoftKey = new Bounds(leftText, 2, screenHeight - 2, 30, 20, 36, plainFont);
      } else {
        leftSoftKey = null;
      }
    }
    if (!rightLabel.equals(rightText))
    {
      if ((rightText != null) && (!rightText.equals(""))) {
        rightSoftKey = new Bounds(rightText, screenWidth - 2, screenHeight - 2, 30, 20, 40, plainFont);
      } else {
        rightSoftKey = null;
      }
    }
    leftLabel = leftText;
    rightLabel = rightText;
  }
  
  /**
   * Leaves plainFont selected on g, which paint then reads for bottomBarHeight. The labels are
   * swapped here when ScreenConfig says so, and updateSoftKeys gets the swapped pair.
   */
  private void drawSoftKeyBar(Graphics g, String leftText, String rightText)
  {
    g.setFont(plainFont);
    int barHeight = g.getFont().getHeight() + 4;
    
    String swappedLabel;
    if (ScreenConfig.softKeysSwapped)
    {
      swappedLabel = new String(leftText);
      leftText = rightText;
      rightText = swappedLabel;
    }
    g.setColor(0);
    g.fillRect(0, screenHeight - barHeight, screenWidth, screenHeight);
    
    g.setColor(16777215);
    // A separator line is drawn one pixel above the filled bar.
    int barY = screenHeight - barHeight - 1;
    g.drawLine(0, barY, screenWidth, barY);
    g.setColor(16777215);
    

    int leftMargin = 2;
    int rightMargin = screenWidth - 2;
    int bottomMargin = screenHeight - 2;
    g.drawString(leftText, leftMargin, bottomMargin, 36);
    g.drawString(rightText, rightMargin, bottomMargin, 40);
    updateSoftKeys(leftText, rightText);
  }
  
  /**
   * Each image loads from AppState.resourcePath; the first failure skips the rest, leaving them
   * null.
   */
  private void loadImages()
  {
    try
    {
      keypadImage = Image.createImage("" + 
      
        AppState.resourcePath + "keypad.png");
      backgroundImage = Image.createImage("" + 
      
        AppState.resourcePath + "background.png");
      bannerImage = Image.createImage("" + 
      
        AppState.resourcePath + "banner.png");
      screenshotImage = Image.createImage("" + 
      
        AppState.resourcePath + "screenshot.png");
      whiteButtonImage = Image.createImage("" + 
      
        AppState.resourcePath + "button_white.png");
      blueButtonImage = Image.createImage("" + 
      
        AppState.resourcePath + "button_blue.png");
      upArrowImage = Image.createImage("" + 
      
        AppState.resourcePath + "uparrow.png");
      downArrowImage = Image.createImage("" + 
      
        AppState.resourcePath + "downarrow.png");
    }
    catch (Exception e) {}
  }
  
  /**
   * Drops the image references and cancels the repaint timer, so no further timed repaints occur;
   * initialize creates a new timer.
   */
  public final void releaseImages()
  {
    backgroundImage = null;
    bannerImage = null;
    screenshotImage = null;
    whiteButtonImage = null;
    blueButtonImage = null;
    keypadImage = null;
    upArrowImage = null;
    downArrowImage = null;
    repaintTimer.cancel();
    System.gc();
  }
}

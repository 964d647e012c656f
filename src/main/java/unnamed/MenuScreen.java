/*
 * Runs the front-end menus as a state machine. The int `state` picks what paint draws, how
 * handleInput reacts to input and what tick advances, and all transitions go through
 * setState. State 1 loads resources on a background thread driven by startLoadThread, run
 * and updateLoading, then enters `mode`. State 6 plays a timed intro sequence (setPhase,
 * tickPhase, paintPhase) that ends by entering the main menu, state 7. From there the slot screens
 * (14 to 16) and the creation screens (10 to 13, 17, 18) edit the canvas's SaveData, and the
 * pointer callbacks map touch regions back onto the same state handlers. queueState defers a
 * transition until a fade-out has finished.
 */
package unnamed;

import com.ea.sims3.MonkeyApp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own loading worker through Runnable: run and updateLoading execute on loadThread,
 * while paint, tick and the pointer callbacks share state, loadStep and threadState with it from
 * the calling thread.
 */
public final class MenuScreen extends BaseScreen implements Runnable
{
    /**
     * Current screen state. Values 1 and 5 to 21 have paint and input branches; 2 and 3 exist only
     * as actions inside setState.
     */
    private int state;
    /**
     * State to enter once the canvas has faded out; 0 means nothing is queued, and
     * handleInput clears it back to 0 after applying it.
     */
    private int queuedState;
    /**
     * Column and row handed to game.startGame when state 2 is entered; setCursor writes both and
     * then queues that state.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * State to enter when loading finishes. start maps -1 to 7 and replaces 4 or 5 with 6, so
     * those first show state 4 or 5 and reach the intro after loading.
     */
    private int mode;
    /**
     * Menu array filled by GameCanvas.initMenu and addMenuItem: index 0 holds the item count,
     * index 2 the selected item, and item ids start at index 5. It is allocated with 15 entries in
     * the first loading step.
     */
    private short[] menu;
    /**
     * Loading step run by updateLoading: 0 builds the menu and starts loads, 1 waits for loadPart,
     * 2 enters `mode` and stops the worker.
     */
    private int loadStep;
    private Thread loadThread;
    /**
     * Handshake with the worker: 0 asks run to do one loading step, 1 means the step is done and
     * the worker idles, 2 makes run return.
     */
    private int threadState;

    /**
     * Set by setPhase(-1); if Image.createImage throws, the field keeps its previous value.
     */
    public Image splashImage;
    /**
     * Intro step index. phaseTime counts milliseconds spent in it and phaseDuration is its length
     * from setPhase. Phase 18 also stands for "menu fully shown" in paintMenuBox.
     */
    private int phase;
    private int phaseTime;
    private int phaseDuration;
    /**
     * Model animation played on the creation and slot screens. It does not loop, so updateModel
     * re-selects and restarts it whenever it stops.
     */
    private AnimatedSprite modelSprite;
    /**
     * Sprite drawn on top of the model by paintModel, with save value 2 as its frame; chosen
     * together with the animation in selectModelAnimation.
     */
    private int iconId;
    /** Ids of the editor's categories, in list order. */
    private static final short[] categoryIds = {
        724, 725, 726, 727, 728, 729, 730, 731, 732, 733, 734, 735, 736
    };
    /**
     * 32-entry buffers of the model's key colours and the shades chosen for them, which
     * paths.load fills and refreshPalette passes on to applyPalette.
     */
    private int[] keyColors;
    private int[] shades;
    private AnimatedSprite upArrow;
    private AnimatedSprite downArrow;
    /**
     * Index into categoryIds of the creation category that is highlighted in the left column.
     */
    private int categoryIndex;
    /**
     * Vertical scroll of the category column in 16.16 fixed point; paintEditor offsets the list
     * by categoryScroll >> 16, and updateScrollTargets eases it toward categoryScrollTarget.
     */
    private int categoryScroll;
    private int categoryScrollTarget;
    /**
     * Save value index that setSelectedValue writes the chosen option into, or -1 for categories
     * that store nothing there (the preset list and the two on/off toggles).
     */
    private int valueIndex;
    /**
     * PathTable list whose entries are drawn as colour swatches for the current category, or -1
     * when the option strip shows sprite frames instead.
     */
    private int listIndex;
    /**
     * Horizontal scroll of the option strip in 16.16 fixed point; paintEditor starts the strip at
     * areaX + (stripScroll >> 16).
     */
    private int stripScroll;
    private int stripScrollTarget;
    /**
     * Sprite of the option strip and its arrows. paintEditor skips the strip entirely when this is
     * 195.
     */
    private int stripSprite;
    private int selectedIcon;
    private int normalIcon;
    /**
     * Current option value in the strip, kept inside the inclusive range minItem to maxItem except
     * for category 724, which wraps through presets instead.
     */
    private int selectedItem;
    private int minItem;
    private int maxItem;
    /**
     * Gates categories 732, 735 and 729. While a flag is false its category is skipped by
     * selectCategory and drawn with a greyed sprite in paintEditor.
     */
    private boolean category732Enabled;
    private boolean category735Enabled;
    private boolean category729Enabled;

    /**
     * Colour indices for FrameFactory.setColor, one band each, used by fillGradientBand for the
     * category column; the list reads the same both ways, so the shading is symmetric top to
     * bottom.
     */
    private static final int[] columnBands =
        {0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x0e, 0x0d, 0x0c, 0x0b};
    /**
     * Fifteen colour bands painted over the full height of a gradient panel; the nine bands of
     * panelBandsBottom are then painted over its lower part.
     */
    private static final int[] panelBandsTop =
        {0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18,
         0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e};
    private static final int[] panelBandsBottom =
        {0x1f, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27};
    /**
     * Letters cycled during name entry; handleNameInput maps a stored character back to its index
     * by subtracting 65 ('A').
     */
    private static final char[] alphabet = {
        'A','B','C','D','E','F','G','H','I','J','K','L','M',
        'N','O','P','Q','R','S','T','U','V','W','X','Y','Z'
    };
    private static final char[][] buttonText =
        {
            {'1'}, {'A','B','C','2'}, {'D','E','F','3'}, {'G','H','I','4'},
            {'J','K','L','5'}, {'M','N','O','6'}, {'P','Q','R','S','7'},
            {'T','U','V','8'}, {'W','X','Y','Z','9'}, {'0'},
        };

    /**
     * Name-entry state. inputCursor is the character position being edited (0 to 7),
     * inputCharIndex is that character's index in alphabet, and inputChars keeps the indices of
     * committed positions.
     */
    private boolean inputActive = false;
    private int inputCursor = 0;
    private int inputTimer = 0;
    private int inputCharIndex = 0;
    private int[] inputChars = new int[8];
    /**
     * True while the fourth entry (index 3, the button below the three save slots) is selected on
     * the slot screens instead of a slot.
     */
    private boolean buttonSelected;

    public MenuScreen(GameCanvas gameCanvas)
    {
        super(gameCanvas);
        // The cursor starts as column 0, row -1, the same pair setCursor(2, -1) later passes with
        // a different column.
        this.state = 0;
        this.queuedState = 0;
        this.cursorCol = 0;
        this.cursorRow = -1;
        this.keyColors = new int[32];
        this.shades = new int[32];
        gameCanvas.backgroundColor = 197379;
        this.upArrow = new AnimatedSprite();
        this.downArrow = new AnimatedSprite();
        this.modelSprite = new AnimatedSprite();
        // Non-looping, so isPlaying turns false at the end of each play-through, and
        // updateModel relies on that to re-pick the animation.
        this.modelSprite.setLooping(false);
    }

    public final void start(int newMode)
    {
        // Clears any previous screen state before the new mode is chosen; -1 stands for the
        // default, the main menu (7).
        this.clearScreen();
        super.canvas.resetScreen();
        if(newMode == -1)
        {
            newMode = 7;
        }
        this.mode = newMode;
        // Modes 4 and 5 show their state immediately (state 5 is the sound prompt), and `mode`
        // becomes 6 so the intro follows once that prompt queues loading through state 1. All
        // other modes load first.
        if(this.mode == 4 || this.mode == 5)
        {
            this.mode = 6;
            this.setState(newMode);
        }
        else
        {
            this.setState(1);
        }
        // Reset after setState so the next load begins at step 0; updateLoading reads it only when
        // the worker asks.
        this.loadStep = 0;
    }

    private void startLoadThread(int elapsed)
    {
        // Called every tick while state is 1. The first call of a load starts a worker, also when
        // an earlier load's worker has ended; later calls set threadState back to 0, asking for
        // one more loading step.
        super.canvas.tickLoading(elapsed);
        if(this.loadThread == null || !this.loadThread.isAlive())
        {
            this.loadThread = new Thread(this);
            this.threadState = 0;
            this.loadThread.start();
            return;
        }
        this.threadState = 0;
    }

    public final void run()
    {
        // Each pass runs at most one loading step. Setting threadState to 1 before calling
        // updateLoading makes the worker wait until startLoadThread asks again, so steps are paced
        // by ticks.
        while(this.threadState != 2)
        {
            if(this.threadState != 0)
            {
                try
                {
                    synchronized(this)
                    {
                        // The timed wait means a request from startLoadThread is noticed within
                        // one second even if nothing calls notify.
                        this.wait(1000L);
                        continue;
                    }
                }
                catch(InterruptedException e)
                {
                    continue;
                }
            }
            this.threadState = 1;
            this.updateLoading();
        }
    }

    private void updateLoading()
    {
        GameCanvas game;
        // While the canvas is busy the step is skipped without advancing, and it is retried on the
        // next request from startLoadThread.
        if((game = super.canvas).isBusy())
        {
            return;
        }
        switch(this.loadStep)
        {
        case 0:
            // Allocated here so that buildMenu has an array to fill; 15 shorts leaves room for
            // the header slots and up to seven items.
            this.menu = new short[15];
            this.buildMenu(-1);
            this.loadResources();
            Logger.loadBank(1);
            this.loadStep++;
            // beginLoad starts the staged load that case 1 then polls with loadPart(4) until it
            // reports completion.
            game.beginLoad();
            return;
        case 1:
            if(game.loadPart(4))
            {
                this.loadStep++;
                return;
            }
            break;
        case 2:
            // Setting threadState to 2 after entering `mode` ends run's loop, so the worker exits
            // once loading is complete. Both run under the canvas's lock, as its ticks, paint and
            // pointer callbacks do.
            synchronized(game.lock)
            {
                this.setState(this.mode);
                this.threadState = 2;
            }
            break;
        default:
            break;
        }
    }

    private void loadResources()
    {
        super.canvas.sound.preload(10);
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
        // Releases what the first loading step acquired (sound preload and Logger bank 1) and
        // stops music before another screen takes over.
        super.canvas.setResource(3076, -1);
        super.canvas.playTrack(-1);
        super.canvas.sound.unload();
        Logger.unloadBank(1);
    }

    public final void paint(Graphics g)
    {
        GameCanvas game;
        // An open popup takes priority over every state; it is drawn over the menu panel, with
        // soft keys on top.
        if((game = super.canvas).activePopup != -1)
        {
            this.paintMenuPanel(g);
            game.paintPopup(g);
            game.paintSoftKeys(g);
            return;
        }
        switch(this.state)
        {
        case 1:
            game.paintLoading(g);
            return;

        case 5:
            this.paintBackdrop(g, 77);
            this.paintDialog(g);
            game.paintSoftKeys(g);
            return;

        case 6:
            this.paintPhase(g);
            return;

        case 7:
            this.paintMenuPanel(g);
            this.paintMenuBox(g);
            return;

        case 8:
            this.paintTextScreen(g, 3);
            game.paintSoftKeys(g);
            return;

        case 9:
            game.musicPlayer.paint(g);
            // Registers touch regions for the music player: ids 1 and 2 cover the left and right
            // sides, 8 and 9 two full-width strips at the bottom.
            GameCanvas.addTouchRegion(1, 0, 60, 80, 140);
            GameCanvas.addTouchRegion(2, 159, 60, 80, 140);
            GameCanvas.addTouchRegion(8, 0, 315, 240, 25);
            GameCanvas.addTouchRegion(9, 0, 342, 240, 25);
            return;

        case 10:
            this.paintEditor(g);
            return;

        case 11:
            this.paintWishScreen(g);
            return;

        case 12:
            this.paintTraitScreen(g);
            return;

        case 13:
            this.paintNameScreen(g);
            return;

        case 14:
        case 15:
            this.paintSlotScreen(g);
            return;

        case 16:
            this.paintSlotScreen(g);
            game.paintShade(g);
            this.paintDialog(g);
            game.paintSoftKeys(g);
            return;

        case 17:
            this.paintEditor(g);
            game.paintShade(g);
            this.paintDialog(g);
            game.paintSoftKeys(g);
            return;

        case 18:
            this.paintNameScreen(g);
            game.paintShade(g);
            this.paintDialog(g);
            game.paintSoftKeys(g);
            return;

        case 19:
            this.paintMenuPanel(g);
            this.paintMenuBox(g);
            game.paintShade(g);
            this.paintDialog(g);
            game.paintSoftKeys(g);
            break;

        case 20:
            this.paintBackdrop(g, 77);
            this.paintMessage(g);
            game.paintSoftKeys(g);
            return;

        case 21:
            this.paintBackdrop(g, 77);
            this.paintMessage(g);
            game.paintSoftKeys(g);
            return;

        default:
            break;
        }
    }

    public final void handleInput(int key, int action)
    {
        // Input is ignored while loading runs, so nothing can change state under the worker.
        if(this.state == 1)
        {
            return;
        }
        GameCanvas game;
        // A queued transition waits for the fade-out to finish; it is applied here, the fade-in
        // starts, and the queue is cleared so it fires once.
        if((game = super.canvas).fadedOut && this.queuedState != 0)
        {
            this.setState(this.queuedState);
            game.startFadeIn();
            this.queuedState = 0;
            return;
        }
        if(game.isBusy())
        {
            return;
        }
        if(game.activePopup != -1)
        {
            game.handlePopupKey(key, action);
            // When the popup closes, re-entering the current state restores the soft keys that
            // setState assigns to it.
            if(game.activePopup == -1)
            {
                this.setState(this.state);
            }
            return;
        }
        switch(this.state)
        {
        case 5:
            // Both tests use the soft-key values set by setSoftKeys(512, 256) for this state: the
            // first turns sound on, the second leaves it off, and either way the screen fades into
            // loading.
            if(isTapIn(key, action, 4128, 256))
            {
                game.sound.setEnabled(true);
                this.queueState(1);
                return;
            }

            if(isTapIn(key, action, 0, 512))
            {
                game.sound.setEnabled(false);
                this.queueState(1);
                return;
            }
            break;

        case 6:
            this.checkPhaseSkip(key, action);
            return;

        case 7:
            if(isTapIn(key, action, 4128, 16))
            {
                // Item ids start at index 5 of the menu array, so the selected entry menu[2]
                // is read at 5 + selection; for example selection 2 reads menu[7].
                int index = 5 + this.menu[2];
                this.runAction(this.menu[index]);
                return;
            }

            if(isTapIn(key, action, 0, 4))
            {
                this.setState(19);
                return;
            }

            // Any other input goes to the canvas's menu handler, which moves the selection stored
            // in menu[2].
            game.handleMenuKey(this.menu, key);
            return;

        case 8:
            this.handleListInput(key, action);
            if(isTapIn(key, action, 0, 4))
            {
                this.setState(7);
                return;
            }
            break;

        case 10:
            this.handleEditorKeys(key, action);
            return;

        case 11:
            this.handleWishKeys(key, action);
            return;

        case 12:
            this.handleTraitKeys(key, action);
            return;

        case 13:
            this.handleNameKeys(key, action);
            return;

        case 14:
        case 15:
            this.handleSlotKeys(key, action);
            return;

        case 16:
            if(isTapIn(key, action, 4128, 256))
            {
                // Delete confirmed: the selected slot is cleared and the slot data is written back
                // before the slot screen is shown again.
                game.clearSlot(game.selectedSlot);
                game.saveSlots();
                this.setState(14);
                return;
            }

            if(isTapIn(key, action, 0, 512))
            {
                this.setState(15);
                return;
            }
            break;

        case 17:
            if(isTapIn(key, action, 4128, 256))
            {
                this.setState(14);
                return;
            }

            if(isTapIn(key, action, 0, 516))
            {
                this.setState(10);
                return;
            }
            break;

        case 18:
            if(isTapIn(key, action, 4128, 256))
            {
                // Creation confirmed: the name is applied, the game prepared, and setCursor queues
                // state 2, which calls startGame after the fade.
                game.applyName();
                game.prepareGame();
                this.setCursor(2, -1);
                return;
            }

            if(isTapIn(key, action, 0, 516))
            {
                this.setState(13);
                return;
            }
            break;

        case 19:
            if(isTapIn(key, action, 4128, 256))
            {
                // State 3 leaves the game, or shows screen 21 in demo builds.
                this.setState(3);
                return;
            }

            if(isTapIn(key, action, 0, 516))
            {
                this.setState(7);
            }
            break;

        case 20:
            this.handleMessageKey(key);
            if(isTapIn(key, action, 4128, 2))
            {
                this.queueState(7);
                return;
            }
            break;

        case 21:
            this.handleMessageKey(key);
            if(isTapIn(key, action, 4128, 2))
            {
                super.canvas.switchScreen(21);
                return;
            }
            break;

        default:
            break;
        }
    }

    public final void tick(int elapsed)
    {
        if(this.state == 1)
        {
            this.startLoadThread(elapsed);
            return;
        }
        // In demo builds the creation screens (10 to 13 and 18) are where the demo timer can run
        // out; the main menu and slot screen stop the timer and update it instead.
        if(GameCanvas.isDemo)
        {
            if(this.state != 10 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 18)
            {
                if(this.state == 7 || this.state == 14)
                {
                    super.canvas.demoTimerRunning = false;
                    super.canvas.updateDemoTimer();
                }
            }
            else if(super.canvas.demoTimeExpired() && !GameCanvas.demoEnded)
            {
                // When the demo expires, the manager is told once (demoEnded guards repeats).
                // loadStep and threadState are forced to their final values so the loader thread
                // stops, and the game switches to screen 21.
                super.canvas.app.demoExpired = true;
                MonkeyApp.config.endDemo();
                GameCanvas.demoEnded = true;
                this.loadStep = 2;
                this.state = 7;
                this.threadState = 2;
                super.canvas.switchScreen(21);
            }
        }
        switch(this.state)
        {
        case 6:
            this.tickPhase(elapsed);
            return;

        case 7:
            return;

        case 8:
            return;

        case 9:
            this.updateMusicPlayer();
            return;

        case 10:
            // The creation screen keeps the model animating with the model icon set and eases both
            // scroll offsets.
            this.updateModel(elapsed, false);
            this.updateScrollTargets(elapsed);
            return;

        case 11:
            this.updateModel(elapsed, true);
            return;

        case 12:
            this.updateModel(elapsed, true);
            this.updateTitle(elapsed);
            return;

        case 13:
            this.updateNameEntry(elapsed);
            return;

        case 14:
            this.updateModel(elapsed, false);
            break;

        default:
            break;
        }
    }

    private void setState(int newState)
    {
        // Input and soft keys are reset before each state's case runs, so every state starts with
        // only the soft keys it sets itself.
        GameCanvas.resetInput();
        GameCanvas game = super.canvas;
        // Kept for state 10, which behaves differently depending on the screen it came from.
        int previous = this.state;
        this.state = newState;
        game.clearSoftKeys();
        game.clearKeyState();
        switch(newState)
        {
        case 1:
            game.setSoftKeys(0, 0);
            return;

        case 2:
            // Transient: state 2 starts the game with the stored cursor, and the screen does not
            // draw it.
            game.startGame(this.cursorCol, this.cursorRow);
            return;

        case 3:
            if(GameCanvas.isDemo)
            {
                super.canvas.switchScreen(21);
                return;
            }
            game.exitGame();
            return;

        case 5:
            game.setSoftKeys(512, 256);
            this.showDialog(78, 79);
            return;

        case 6:
            game.playTrack(10);
            game.setTrackMode(2);
            game.setSoftKeys(0, 0);
            this.startIntro();
            return;

        case 7:
            game.playTrack(10);
            // Phase 18 satisfies every phase threshold in paintMenuBox, so the main menu is drawn
            // complete, without its intro animation.
            this.phase = 18;
            game.setResource(2, 0);
            game.setSoftKeys(0, 16);
            return;

        case 8:
            this.initTextScreen();
            game.setSoftKeys(4, 0);
            return;

        case 9:
            game.playTrack(-1);
            game.externalScreen = true;
            game.musicPlayer.start();
            return;

        case 10:
            this.upArrow.setAnimation(569, 20);
            this.downArrow.setAnimation(561, 20);
            // Coming from anywhere except the trait list (11) or the leave dialog (17) resets the
            // column to the first category and snaps the scroll. Returning from 11 restores the
            // model icons used during editing.
            if(previous != 11 && previous != 17)
            {
                this.selectCategory(0, 0);
            }
            else if(previous == 11)
            {
                this.selectModelAnimation(false);
            }
            game.setSoftKeys(4, 2);
            return;

        case 11:
            this.showWishList();
            this.selectModelAnimation(true);
            game.setTitle(737, 1, titleArea);
            // The forward soft key appears only after an option has been picked (selectedOption is
            // -1 until then).
            game.setSoftKeys(4, game.save.selectedOption != -1 ? 2 : 0);
            return;

        case 12:
            this.showTraitList();
            this.selectModelAnimation(true);
            game.setTitle(745, 1, titleArea);
            // The forward soft key appears only when exactly five traits are chosen.
            game.setSoftKeys(4, game.save.traitsChosen() == 5 ? 2 : 0);
            return;

        case 13:
            this.upArrow.setAnimation(569, 20);
            this.downArrow.setAnimation(561, 20);
            // The forward soft key appears only once the name has at least one character.
            game.setSoftKeys(4, game.nameLength() != 0 ? 2 : 0);
            return;

        case 14:
            this.buttonSelected = false;
            this.refreshPalette(false);
            game.setSoftKeys(4, 16);
            return;

        case 15:
            this.buttonSelected = false;
            // The delete screen always starts on slot 0, reloading its palette if another slot was
            // selected.
            if(game.selectedSlot != 0)
            {
                game.selectSlot(0);
                this.refreshPalette(false);
            }
            game.setSoftKeys(64, game.slotHasData() ? 32 : 0);
            return;

        case 16:
            game.setSoftKeys(512, 256);
            this.showDialog(55, 54);
            return;

        case 17:
            this.showDialog(57, 56);
            game.setSoftKeys(512, 256);
            return;

        case 18:
            this.showDialog(58, 52);
            game.setSoftKeys(512, 256);
            // The demo timer starts the first time this confirmation is reached and keeps running
            // across later visits.
            if(GameCanvas.isDemo && !super.canvas.demoTimerRunning)
            {
                super.canvas.demoTimerStart = System.currentTimeMillis();
                super.canvas.demoTimerRunning = true;
                return;
            }
            break;

        case 19:
            this.showDialog(68, 42);
            game.setSoftKeys(512, 256);
            break;

        default:
            break;
        }
    }

    private void queueState(int next)
    {
        this.queuedState = next;
        // A fade already in progress is left alone, so a second call before it ends only replaces
        // the target state.
        if(!super.canvas.isFading())
        {
            super.canvas.startFadeOut();
        }
    }

    private void setCursor(int col, int row)
    {
        this.cursorCol = col;
        this.cursorRow = row;
        this.queueState(2);
    }

    public final void buildMenu(int selection)
    {
        short[] menu;
        // Builds the main menu from scratch each time. Demo builds show item 957 instead of 51
        // (runAction treats both the same), the music item appears only if the player is
        // available, and item 42 is always last.
        GameCanvas.initMenu(menu = this.menu, 50, super.canvas.menuFont);
        if(GameCanvas.isDemo)
        {
            GameCanvas.addMenuItem(menu, 957);
        }
        else
        {
            GameCanvas.addMenuItem(menu, 51);
        }
        GameCanvas.addMenuItem(menu, 59);
        GameCanvas.addMenuItem(menu, 60);
        GameCanvas.addMenuItem(menu, 61);
        if(super.canvas.musicPlayer.isAvailable())
        {
            GameCanvas.addMenuItem(menu, 63);
        }
        GameCanvas.addMenuItem(menu, 42);
        GameCanvas.setMenuSelection(menu, selection);
    }

    private void runAction(int item)
    {
        GameCanvas game = super.canvas;
        switch(item)
        {
        // Item 42 opens the confirmation dialog (state 19), whose confirm branch enters state 3.
        case 42:
            this.setState(19);
            break;

        case 51:
        case 957:
            // Both start items open the slot screen with slot 0 selected.
            game.selectSlot(0);
            this.setState(14);
            return;

        case 59:
            this.setState(8);
            return;

        case 60:
            game.switchScreen(0);
            return;

        case 61:
            game.switchScreen(3);
            return;

        case 63:
            this.setState(9);
            return;

        default:
            break;
        }
    }

    private void updateMusicPlayer()
    {
        MusicPlayer player;
        // While the player stays active it is updated every tick; once it stops, the screen takes
        // drawing back and returns to the main menu.
        if((player = super.canvas.musicPlayer).active)
        {
            player.update();
            return;
        }
        super.canvas.externalScreen = false;
        this.setState(7);
    }

    private void startIntro()
    {
        // The intro begins at phase -1, the splash image, and tickPhase then advances it one phase
        // at a time.
        super.canvas.prepareSplash();
        this.setPhase(-1);
    }

    private void setPhase(int newPhase)
    {
        // Durations are in milliseconds; a phase not listed keeps duration 0 and ends on the next
        // tick.
        int duration = 0;
        switch(newPhase)
        {
        case -1:
            duration = 2000;
            try
            {
                // The splash image is read from the jar at this step, just before it is drawn.
                this.splashImage = Image.createImage("/telenor_splash.png");
                break;
            }
            catch(Exception e)
            {
                break;
            }

        case 0:
            duration = 500;
            break;

        case 1:
            duration = 1000;
            break;

        case 2:
            duration = 2000;
            break;

        case 3:
            duration = 600;
            break;

        case 4:
            duration = 500;
            break;

        case 5:
            duration = 600;
            break;

        case 6:
            duration = 300;
            break;

        case 7:
            duration = 750;
            break;

        case 8:
            duration = 700;
            break;

        case 9:
            duration = 600;
            break;

        case 10:
            duration = 600;
            break;

        case 11:
            duration = 300;
            break;

        case 12:
            duration = 750;
            break;

        case 13:
            duration = 750;
            break;

        case 14:
            duration = 500;
            break;

        case 15:
            duration = 750;
            break;

        case 16:
            // Gives each main-menu item 200 ms to appear, matching the phaseTime / 200 reveal
            // count in paintMenuBox; six items make 1200 ms.
            duration = this.menu[0] * 200;
            break;

        case 17:
            duration = 500;
            break;

        case 18:
            // The last phase enters the main menu; setState(7) sets phase 18 as well, so the
            // assignment below leaves the same value.
            this.setState(7);
            break;

        default:
            break;
        }
        this.phase = newPhase;
        this.phaseTime = 0;
        this.phaseDuration = duration;
    }

    private void tickPhase(int elapsed)
    {
        this.phaseTime += elapsed;
        if(this.phaseTime >= this.phaseDuration)
        {
            // Phase 13 never ends on its own. Wrapping phaseTime at 750 keeps the prompt's blink
            // cycle running until checkPhaseSkip moves on.
            if(this.phase == 13)
            {
                this.phaseTime %= 750;
                return;
            }
            this.setPhase(this.phase + 1);
        }
    }

    private void checkPhaseSkip(int key, int action)
    {
        // Only the waiting phase (13) accepts a tap; every other intro phase runs to its full
        // duration.
        if(this.phase == 13 && isTapIn(key, action, 4128, 0))
        {
            this.setPhase(this.phase + 1);
        }
    }

    private void paintPhase(Graphics g)
    {
        // A full-screen touch region is registered on every intro frame so that any tap reaches
        // checkPhaseSkip.
        GameCanvas.addTouchRegion(5, 0, 0, super.canvas.getWidth(), super.canvas.getHeight());
        switch(this.phase)
        {
        case -1:
            g.drawImage(this.splashImage, 0, 0, 0);
            return;

        case 0:
            this.paintBackdrop(g, 0);
            return;

        case 1:
            this.paintTitle(g);
            // Passing remaining time makes the grey level rise from 0 to 255 over phase 1; phase 3
            // passes elapsed time instead and fades back down to 0.
            this.paintFadeOut(g, this.phaseDuration - this.phaseTime, this.phaseDuration);
            return;

        case 2:
            this.paintTitle(g);
            return;

        case 3:
            this.paintTitle(g);
            this.paintFadeOut(g, this.phaseTime, this.phaseDuration);
            return;

        case 4:
            this.paintBackdrop(g, 0);
            return;

        case 5:
            this.paintFill(g, this.phaseTime, this.phaseDuration);
            return;

        case 6:
            this.paintBackdrop(g, 1);
            return;

        case 7:
            this.paintBackdrop(g, 1);
            this.paintIntroLayers(g);
            this.paintFadeIn(g, this.phaseDuration - this.phaseTime, this.phaseDuration);
            return;

        case 8:
        case 9:
        case 10:
        case 11:
            this.paintBackdrop(g, 1);
            this.paintIntroLayers(g);
            return;

        case 12:
        case 13:
            this.paintIntroLayers(g);
            return;

        case 14:
            this.paintIntroLayers(g);
            this.paintMenuBox(g);
            return;

        case 15:
        case 16:
        case 17:
            this.paintMenuPanel(g);
            this.paintMenuBox(g);
            break;

        default:
            break;
        }
    }

    private void paintFadeOut(Graphics g, int time, int total)
    {
        GameCanvas game = super.canvas;
        // The level is a grey value packed into opaque RGB. For example, with time 300 and total
        // 600 it is 255 - 127 = 128. Every phase that calls these fade helpers has a nonzero
        // duration.
        int level = 255 - Math.min(time * 255 / total, 255);
        game.fillOverlay(g, 66, 0xff000000 | level << 16 | level << 8 | level << 0, 0, 0, game.getWidth(), game.getHeight());
    }

    private void paintFadeIn(Graphics g, int time, int total)
    {
        GameCanvas game = super.canvas;
        int level = Math.min(time * 255 / total, 255);
        game.fillOverlay(g, 65, 0xff000000 | level << 16 | level << 8 | level << 0, 0, 0, game.getWidth(), game.getHeight());
    }

    private void paintFill(Graphics g, int time, int total)
    {
        GameCanvas game = super.canvas;
        // Fills the screen directly instead of using an overlay; over phase 5's 600 ms the grey
        // rises from black, reaching 127 at 300 ms.
        int level = Math.min(time * 255 / total, 255);
        g.setColor(0xff000000 | level << 16 | level << 8 | level << 0);
        g.fillRect(0, 0, game.getWidth(), game.getHeight());
    }

    public final void paintBackdrop(Graphics g, int color)
    {
        GameCanvas game = super.canvas;
        FrameFactory.setColor(g, color);
        g.fillRect(0, 0, game.getWidth(), game.getHeight());
    }

    private void paintTitle(Graphics g)
    {
        GameCanvas game = super.canvas;
        this.paintBackdrop(g, 60);
        FrameFactory.drawFrame(g, 555, 0, game.centerX(), game.centerY());
    }

    private void paintIntroLayers(Graphics g)
    {
        GameCanvas game;
        int centerX = (game = super.canvas).centerX();
        int centerY = game.centerY();
        int progress = 0;
        // progress is phaseTime divided by phaseDuration in the fixed-point fraction easeBetween
        // expects; a zero duration leaves it at 0.
        if(this.phaseDuration != 0)
        {
            progress = FixedMath.div(this.phaseTime, this.phaseDuration);
        }
        // Layers are added as the phase number rises. Each appears once its phase is reached,
        // animates during that phase and stays fixed afterwards.
        if(this.phase >= 12)
        {
            FrameFactory.drawFrame(g, 556, 8, centerX, centerY);
            if(this.phase == 12)
            {
                this.paintFadeIn(g, this.phaseDuration - this.phaseTime, this.phaseDuration);
            }
        }
        if(this.phase >= 11)
        {
            FrameFactory.drawFrame(g, 556, 6, centerX, centerY);
            if(this.phase == 11)
            {
                this.paintFadeIn(g, this.phaseDuration - this.phaseTime, this.phaseDuration);
            }
        }
        FrameFactory.drawFrame(g, 556, 0, centerX, centerY);
        int slideX = centerX;
        if(this.phase == 10)
        {
            // Frame 4 slides in from the right edge using curve 3, which passes the target
            // briefly. While it is past centre, slideX - centerX is negative, and that negative
            // offset also shifts frame 1 and the icon.
            slideX = easeBetween(game.getWidth(), centerX, progress, 3);
        }
        int offset = Math.min(0, slideX - centerX);
        if(this.phase >= 8)
        {
            int startY = -FrameFactory.frameHeight(556, 1);
            int endY = centerY;
            int y = centerY;
            if(this.phase == 8)
            {
                // Frame 1 drops from just above the screen using curve 4; frame 2 is drawn only
                // once the drop has reached or passed centre.
                y = easeBetween(startY, endY, progress, 4);
            }
            if(y >= centerY)
            {
                FrameFactory.drawFrame(g, 556, 2, centerX, centerY);
            }
            FrameFactory.drawFrame(g, 556, 1, centerX + offset, y);
        }
        if(this.phase >= 9)
        {
            int endX = centerX;
            int x = centerX;
            if(this.phase == 9)
            {
                // The icon slides in from x = 0 to its anchor point inside frame 3.
                x = easeBetween(0, endX, progress, 3);
            }
            int[] point;
            FrameFactory.getPoint(point = this.bounds, 556, 3, 0);
            this.drawGameName(x + offset + point[0], centerY + point[1], 3);
        }
        if(this.phase >= 10)
        {
            FrameFactory.drawFrame(g, 556, 4, slideX, centerY);
            if(slideX <= centerX)
            {
                FrameFactory.drawFrame(g, 556, 5, slideX, centerY);
            }
        }
        // The prompt shows during the first 375 ms of each 750 ms cycle, so it blinks while the
        // intro waits for a tap.
        if(this.phase == 13 && this.phaseTime % 750 < 375)
        {
            int[] point;
            FrameFactory.getPoint(point = this.bounds, 556, 7, 0);
            game.drawText(34, 0, centerX + point[0], centerY + point[1], 3);
            GameCanvas.addTouchRegion(5, 0, 0, game.getWidth(), game.getHeight());
        }
    }

    private void drawGameName(int x, int y, int font)
    {
        GameCanvas game;
        // Draws the string from text id 25 at the given point with anchor value 3, in the
        // requested font.
        GameFont text = (game = super.canvas).getText(25);
        game.drawString(text, font, x, y, 3);
    }

    /** Eases from {@code from} to {@code to}; {@code progress} is a 16.16 fixed-point fraction. */
    private static int easeBetween(int from, int to, int progress, int curve)
    {
        // 65536 is 1.0. Curves 1, 2 and the default clamp the result to the range; curves 3 to 6
        // do not, and can pass `to` before settling on it.
        int range = to - from;
        switch(curve)
        {
        case 1:
            return from + FixedMath.clamp(FixedMath.mul(FixedMath.normalize(0, 65536, progress), range), 0, range);

        case 2:
            // Curve 2 maps progress onto the second half of the range: progress 0 gives a fraction
            // of 32768, which is 0.5.
            return from + FixedMath.clamp(FixedMath.mul(FixedMath.normalize(0, 65536, 32768 + (progress >> 1)), range), 0, range);

        case 3:
        {
            int eased;
            if(progress < 58982)
            {
                // Curve 3 rises over the first 58982 (about 90%) of progress to 68812 (about
                // 1.05), then returns to 65536 over the last 6554. At progress 58982 the second
                // branch gives 65536 + 3276 = 68812, so the two branches meet.
                eased = FixedMath.mul(FixedMath.normalize(0, 58982, progress), 68812);
            }
            else
            {
                eased = 65536 + FixedMath.mul(3276, 65536 - FixedMath.div(progress - 58982, 6554));
            }
            return from + FixedMath.mul(eased, range);
        }

        case 4:
        {
            int eased;
            if(progress < 55705)
            {
                // Curve 4 works the same way with an 85% rise and a 15% return (55705 and 9831),
                // which makes a slower settle.
                eased = FixedMath.mul(FixedMath.normalize(0, 55705, progress), 68812);
            }
            else
            {
                eased = 65536 + FixedMath.mul(3276, 65536 - FixedMath.div(progress - 55705, 9831));
            }
            return from + FixedMath.mul(eased, range);
        }

        case 5:
        {
            int eased;
            if(progress < 49152)
            {
                // Curve 5 reaches 1.5 (98304) at three quarters of progress and falls back to 1.0;
                // at progress 49152 both branches give 65536 + 32768.
                eased = FixedMath.mul(FixedMath.normalize(0, 49152, progress), 98304);
            }
            else
            {
                eased = 65536 + FixedMath.mul(32768, 65536 - FixedMath.div(progress - 49152, 16384));
            }
            return from + FixedMath.mul(eased, range);
        }

        case 6:
        {
            int eased;
            if(progress < 32768)
            {
                // Curve 6 follows a scaled sine over the first half up to about 1.1 (72089), then
                // a cosine wobble whose amplitude shrinks linearly from 6554 (0.1) to 0 and
                // settles at 1.0.
                int fraction = FixedMath.div(FixedMath.mul(progress, 102944), 32768);
                eased = FixedMath.mul(FixedMath.sin(fraction), 72089);
            }
            else
            {
                int fraction = FixedMath.div(progress - 32768, 32768);
                int angle = FixedMath.mul(fraction, 617662);
                int amplitude = 6554 - FixedMath.mul(6554, fraction);
                eased = FixedMath.mul(FixedMath.cos(angle), amplitude) + 65536;
            }
            return from + FixedMath.mul(eased, range);
        }

        default:
            return from + FixedMath.clamp(FixedMath.mul(progress, range), 0, range);
        }
    }

    private void paintMenuPanel(Graphics g)
    {
        GameCanvas game;
        FrameFactory.drawFrame(g, 556, 8, (game = super.canvas).centerX(), game.centerY());
    }

    private void paintMenuBox(Graphics g)
    {
        GameCanvas game = super.canvas;
        short[] menu;
        // Reads the item count and selection from the menu array. The box height is count * 44 +
        // 36; six items give 300.
        short count = (menu = this.menu)[0];
        short selected = menu[2];
        int boxHeight = count * 44 - 2 + 14 + 19 + 5;
        // The box takes 140/176 of the screen width and is centred; on a 240-pixel screen that is
        // 190 wide at x 25.
        int boxWidth = game.getWidth() * 140 / 176;
        int boxX = game.getWidth() - boxWidth >> 1;
        int boxY = (game.getHeight() - boxHeight >> 1) + 2;
        int progress = 0;
        if(this.phaseDuration != 0)
        {
            progress = FixedMath.div(this.phaseTime, this.phaseDuration);
        }
        int drawY = boxY;
        int drawHeight = boxHeight;
        if(this.phase == 14)
        {
            // During phase 14 the box grows from 27 pixels to full height and stays vertically
            // centred as it grows.
            drawHeight = easeBetween(27, boxHeight, progress, 0);
            drawY = (game.getHeight() - drawHeight >> 1) + 2;
        }
        this.paintPanel(g, boxX, drawY, boxWidth, drawHeight, -1, 4);
        if(this.phase >= 15)
        {
            int titleX = game.getWidth() >> 1;
            int restY = boxY + 9;
            int titleY = restY;
            if(this.phase == 15)
            {
                // During phase 15 the title drops from just above the screen to 9 pixels below the
                // box top.
                titleY = easeBetween(-FrameFactory.frameHeight(556, 9), restY, progress, 3);
            }
            FrameFactory.drawFrame(g, 556, 9, titleX, titleY);
            int[] point;
            FrameFactory.getPoint(point = this.bounds, 556, 9, 0);
            this.drawGameName(titleX + point[0], titleY + point[1], 4);
        }
        if(this.phase >= 16)
        {
            int itemWidth = boxWidth - 14;
            int itemX = boxX + 7;
            int revealed = count;
            if(this.phase == 16)
            {
                // During phase 16 items before `revealed` are drawn in place, the one at
                // `revealed` bounces in from 3 pixels above using its own 200 ms progress, and the
                // loop stops at the next item.
                revealed = this.phaseTime / 200;
                progress = FixedMath.div(this.phaseTime % 200, 200);
            }
            int itemY = boxY + 22 + 7;
            for(int index = 0; index < count; index++)
            {
                short item = menu[5 + index];
                int y = itemY;
                // The touch region is added before the reveal check, so it exists for every drawn
                // item and also for the first hidden one.
                GameCanvas.addTouchRegion(8 + index, itemX, y, itemWidth, 42);
                if(index == revealed)
                {
                    y = itemY + easeBetween(-3, 0, progress, 5);
                }
                else if(index > revealed)
                {
                    break;
                }
                this.paintMenuItem(g, itemX, y, itemWidth, 42, index == selected, item);
                itemY += 44;
            }
        }
        if(this.phase >= 17)
        {
            int offset = 0;
            if(this.phase == 17)
            {
                // During phase 17 the soft keys rise from 35 pixels below their place.
                offset = 35 - easeBetween(0, 35, progress, 0);
            }
            game.paintSoftKeysAt(g, offset);
        }
    }

    private void startCreation()
    {
        GameCanvas game;
        SaveData save = (game = super.canvas).save;
        // Starts a new creation: the creation data is reset, then the three category gates are
        // read back from save values 6, 8 and 2 before the editor opens at its first category.
        game.prepareCreation();
        game.resetCreation();
        this.category732Enabled = save.getValue(0, 6) != 0;
        this.category735Enabled = save.getValue(0, 8) != 0;
        this.category729Enabled = this.isCategory729Enabled(save.getValue(0, 2));
        this.inputCursor = 0;
        this.inputActive = false;
        this.setState(10);
        this.refreshPalette(false);
    }

    private void refreshPalette(boolean listIcons)
    {
        this.selectModelAnimation(listIcons);
        GameCanvas game;
        PathTable paths = (game = super.canvas).paths;
        SaveData save = game.save;
        // Loads path set 0 into the shared colour buffers and recolours the model using resource
        // 2048 or 1024, chosen by save value 0.
        paths.load(0, this.keyColors, this.shades);
        int resource = save.getValue(0, 0) == 0 ? 2048 : 1024;
        game.setResource(3072, -1);
        game.applyPalette(resource, this.keyColors, this.shades, 0);
    }

    private void paintModel(Graphics g, int x, int y, boolean centered)
    {
        SaveData save = super.canvas.save;
        int animation = this.modelSprite.animationId;
        if(centered)
        {
            int[] point;
            // When centred, the sprite's point 1 is subtracted so that point lands on (x, y); the
            // wish and trait screens use this to anchor the model at the bottom-right corner.
            FrameFactory.getPoint(point = this.bounds, animation, 0, 1);
            x -= point[0];
            y -= point[1];
        }
        this.modelSprite.paint(g, x, y);
        int[] point = this.bounds;
        this.modelSprite.getPoint(point, 0);
        int frame = save.getValue(0, 2);
        // The icon frame is save value 2, drawn at the animation's point 0 so it follows the model
        // as it animates.
        FrameFactory.drawFrame(g, this.iconId, frame, x + point[0], y + point[1]);
        if(save.getValue(0, 8) != 0)
        {
            // An extra layer is drawn when save value 8 is nonzero, with the sprite matched to the
            // current animation (711 for 710, 714 for 713, 17098 otherwise).
            FrameFactory.drawFrame(g, animation == 710 ? 711 : animation == 713 ? 714 : 17098, 0, x, y);
        }
    }

    private void selectModelAnimation(boolean listIcons)
    {
        SaveData save;
        int animation;
        int icon;
        // When save value 0 is nonzero the same animation and icon are used whether or not the
        // list screens are showing.
        if((save = super.canvas.save).getValue(0, 0) == 0)
        {
            if(listIcons)
            {
                animation = 713;
                icon = 715;
            }
            else
            {
                animation = 17097;
                icon = 17099;
            }
        }
        else
        {
            animation = 710;
            icon = 712;
        }
        this.modelSprite.setAnimation(animation, 4);
        this.iconId = icon;
    }

    private void updateModel(int elapsed, boolean listIcons)
    {
        // Restarts the non-looping animation once it has finished, so the model keeps moving.
        if(!this.modelSprite.isPlaying())
        {
            this.selectModelAnimation(listIcons);
        }
        this.modelSprite.update(elapsed);
    }

    private void updateScrollTargets(int elapsed)
    {
        this.upArrow.update(elapsed);
        if(!this.upArrow.isPlaying())
        {
            // The arrows play a press animation (570 or 562) when used and fall back to their idle
            // loops (569 or 561) once that finishes.
            this.upArrow.setAnimation(569, 20);
        }
        this.downArrow.update(elapsed);
        if(!this.downArrow.isPlaying())
        {
            this.downArrow.setAnimation(561, 20);
        }
        this.updateSideArrows(elapsed);
        // Both offsets ease toward their targets and snap once within half a pixel (32768 in
        // 16.16), so the approach ends exactly on the target instead of creeping.
        this.categoryScroll = BaseScreen.approach(this.categoryScroll, this.categoryScrollTarget, elapsed, 8);
        this.stripScroll = BaseScreen.approach(this.stripScroll, this.stripScrollTarget, elapsed, 8);
        if(Math.abs(this.categoryScroll - this.categoryScrollTarget) < 32768)
        {
            this.categoryScroll = this.categoryScrollTarget;
        }
        if(Math.abs(this.stripScroll - this.stripScrollTarget) < 32768)
        {
            this.stripScroll = this.stripScrollTarget;
        }
    }

    private void handleEditorKeys(int key, int action)
    {
        // Soft-key 4 opens the leave dialog (17); soft-key 2 fades to the trait-choice list (11).
        if(isTapIn(key, action, 0, 4))
        {
            this.setState(17);
            return;
        }

        if(isTapIn(key, action, 0, 2))
        {
            this.queueState(11);
            return;
        }

        // Moves up or down one category, playing the arrow's press animation; selectCategory steps
        // over disabled categories in the same direction.
        if(isTapIn(key, action, 8196, 0) && this.categoryIndex > 0)
        {
            this.upArrow.setAnimation(570, 16);
            this.selectCategory(this.categoryIndex - 1, -1);
            return;
        }

        if(isTapIn(key, action, 16640, 0) && this.categoryIndex < categoryIds.length - 1)
        {
            this.downArrow.setAnimation(562, 16);
            this.selectCategory(this.categoryIndex + 1, 1);
            return;
        }

        // Category 724 cycles through presets and wraps at both ends. The other categories step
        // within minItem..maxItem and recolour the model after each change.
        if(categoryIds[this.categoryIndex] == 724)
        {
            if(isTapIn(key, action, 32784, 0))
            {
                this.selectPreset(this.selectedItem - 1);
                this.onLeftPressed();
                return;
            }

            if(isTapIn(key, action, 65600, 0))
            {
                this.selectPreset(this.selectedItem + 1);
                this.onRightPressed();
                return;
            }
        }
        else
        {
            if(isTapIn(key, action, 32784, 0) && this.selectedItem > this.minItem)
            {
                this.setSelectedValue(this.selectedItem - 1, false);
                this.onLeftPressed();
                this.refreshPalette(false);
                return;
            }

            if(isTapIn(key, action, 65600, 0) && this.selectedItem < this.maxItem)
            {
                this.setSelectedValue(this.selectedItem + 1, false);
                this.onRightPressed();
                this.refreshPalette(false);
            }
        }
    }

    private void selectPreset(int index)
    {
        SaveData save;
        int count = (save = super.canvas.save).presetCount;
        // The index wraps: -1 becomes presetCount - 1, and presetCount becomes 0.
        if(index < 0)
        {
            index = count - 1;
        }
        else if(index >= count)
        {
            index = 0;
        }
        this.selectedItem = index;
        byte[] preset = save.preset(index);
        // A preset holds ten save values followed by two gate bytes, where 0 enables categories
        // 732 and 735.
        for(int i = 0; i < 10; i++)
        {
            save.setValue(i, preset[i]);
        }
        this.category732Enabled = preset[10] == 0;
        this.category735Enabled = preset[11] == 0;
        this.category729Enabled = this.isCategory729Enabled(save.getValue(0, 2));
        this.refreshPalette(false);
    }

    private void selectCategory(int index, int direction)
    {
        GameCanvas game = super.canvas;
        // A disabled category is stepped over by one more place in the travel direction. The
        // checks run in this order, once each, and with direction 0 none of them moves.
        if(!this.category732Enabled && categoryIds[index] == 732)
        {
            index += direction;
        }
        if(!this.category735Enabled && categoryIds[index] == 735)
        {
            index += direction;
        }
        if(!this.category729Enabled && categoryIds[index] == 729)
        {
            index += direction;
        }
        // The visible list height is the screen minus the 35-pixel soft-key band and the top and
        // bottom caps.
        int viewHeight = game.getHeight() - 35 - (FrameFactory.frameHeight(704, 0) << 1);
        int itemCount = FrameFactory.frameCount(694);
        int itemHeight = FrameFactory.frameHeight(695, 0);
        // The scroll puts the chosen category's centre in the middle of the view, clamped so the
        // list never scrolls past its first or last item (the range ends at 2 and at viewHeight -
        // 2 - total height).
        int scroll = FixedMath.clamp((viewHeight >> 1) + 2 - itemHeight * index - (itemHeight >> 1), viewHeight - 2 - itemHeight * itemCount, 2);
        this.categoryScrollTarget = scroll << 16;
        if(direction == 0)
        {
            // With direction 0 (entering the screen) the scroll jumps straight to the target
            // instead of easing.
            this.categoryScroll = scroll << 16;
        }
        this.categoryIndex = index;
        int selected = 195;
        int normal = 195;
        int slot = -1;
        int list = -1;
        int first = 0;
        switch(categoryIds[index])
        {
        case 725:
            normal = 698;
            selected = 697;
            slot = 0;
            break;

        case 726:
            list = 0;
            slot = 1;
            break;

        case 727:
            if(game.save.getValue(0, 0) == 1)
            {
                selected = 699;
                normal = 700;
            }
            else
            {
                selected = 701;
                normal = 702;
            }
            slot = 2;
            break;

        case 728:
            list = 1;
            slot = 3;
            break;

        case 729:
            list = 2;
            slot = 4;
            break;

        case 730:
            list = 3;
            slot = 5;
            break;

        case 731:
            selected = 707;
            normal = 708;
            // The on/off categories have no save slot; their value comes from the gate flags,
            // where 0 means on and 1 means off.
            this.selectedItem = this.category732Enabled ? 0 : 1;
            break;

        case 732:
            list = 4;
            slot = 6;
            // The colour lists for categories 732 and 735 start at entry 1, which makes minItem 1.
            first = 1;
            break;

        case 733:
            list = 5;
            slot = 7;
            break;

        case 734:
            selected = 705;
            normal = 706;
            this.selectedItem = this.category735Enabled ? 0 : 1;
            break;

        case 735:
            list = 6;
            slot = 8;
            first = 1;
            break;

        case 736:
            list = 7;
            slot = 9;
            break;

        default:
            break;
        }
        this.valueIndex = slot;
        this.listIndex = list;
        this.stripSprite = 696;
        this.selectedIcon = selected;
        this.normalIcon = normal;
        this.minItem = first;
        if(list != -1)
        {
            // The range ends at the last entry of the colour list, or at the last frame of the
            // selected sprite when the strip shows frames.
            this.maxItem = game.paths.entries(list).length - 1;
        }
        else
        {
            this.maxItem = FrameFactory.frameCount(selected) - 1;
        }
        if(slot != -1)
        {
            this.setSelectedValue(game.save.getValue(0, slot), true);
            return;
        }
        this.setSelectedValue(this.selectedItem, true);
    }

    private boolean isCategory729Enabled(int value)
    {
        // Builds a one-bit mask from the value and moves it to the upper half when save value 0 is
        // 0. Against 0xc000d, values 0, 2 and 3 pass when save value 0 is nonzero, and only 2 and
        // 3 pass when it is zero.
        int bit = 1 << value;
        if(super.canvas.save.getValue(0, 0) == 0)
        {
            bit <<= 16;
        }
        if((bit & 0xc000d) != 0)
        {
            return true;
        }
        return false;
    }

    private void setSelectedValue(int value, boolean snap)
    {
        SaveData save = super.canvas.save;
        this.selectedItem = value;
        // The chosen value goes straight into the save, so every change in the strip is stored
        // immediately.
        if(this.valueIndex != -1)
        {
            save.setValue(this.valueIndex, value);
        }
        short category;
        if((category = categoryIds[this.categoryIndex]) == 731)
        {
            int stored;
            if(value == 0)
            {
                this.category732Enabled = true;
                // Turning category 731 on stores save value 5 plus one in value 6; turning it off
                // stores 0, and startCreation later reads 0 back as off. Category 734 does the
                // same with values 7 and 8.
                stored = save.getValue(0, 5) + 1;
            }
            else
            {
                this.category732Enabled = false;
                stored = 0;
            }
            save.setValue(6, stored);
        }
        else if(category == 734)
        {
            int stored;
            if(value == 0)
            {
                this.category735Enabled = true;
                stored = save.getValue(0, 7) + 1;
            }
            else
            {
                this.category735Enabled = false;
                stored = 0;
            }
            save.setValue(8, stored);
        }
        else if(category == 725 || category == 727)
        {
            // Changing either of these two categories can change save value 2, so the gate for
            // category 729 is re-evaluated.
            this.category729Enabled = this.isCategory729Enabled(save.getValue(0, 2));
        }
        int[] rect;
        FrameFactory.getRect(rect = this.bounds, 696, 0, 0);
        int viewWidth = rect[2];
        int itemCount = this.maxItem - this.minItem + 1;
        int itemSize = FrameFactory.frameHeight(690, 0);
        int visible = Math.min(itemCount * itemSize, viewWidth);
        int margin = viewWidth - visible;
        // Centres the selected option in the strip, clamped so the strip never scrolls past either
        // end. When fewer options than fit are shown, the margin shifts them toward the centre.
        int scroll = FixedMath.clamp((visible >> 1) - itemSize * (value - this.minItem) - (itemSize >> 1) + margin, visible - itemSize * itemCount + (margin >> 1), 0);
        this.stripScrollTarget = scroll << 16;
        if(snap)
        {
            this.stripScroll = scroll << 16;
        }
    }

    private static final void fillGradientBand(Graphics g, int[] colors, int x, int y, int width, int height)
    {
        int count = colors.length;
        // The band step is height / count in 16.16. Each bottom edge is rounded, so the bands tile
        // exactly; height 100 with 15 bands gives a first band of 7 pixels and a last edge at 100.
        int step = (height << 16) / count;
        int top = 0;
        for(int i = 0; i < count; i++)
        {
            FrameFactory.setColor(g, colors[i]);
            int bottom = (i + 1) * step + 32768 >> 16;
            g.fillRect(x, y + top, width, bottom - top);
            top = bottom;
        }
    }

    private static final void paintGradientPanel(Graphics g, int x, int y, int width, int height)
    {
        // The top gradient covers the whole height and the bottom one is painted over its lower
        // part, whose height is gradientSplitHeight(height).
        int bottomHeight = gradientSplitHeight(height);
        int split = height - bottomHeight;
        fillGradientBand(g, panelBandsTop, x, y, width, height);
        fillGradientBand(g, panelBandsBottom, x, y + split, width, bottomHeight);
    }

    private static final int gradientSplitHeight(int height)
    {
        return FixedMath.mul(17902, height);
    }

    private void paintEditor(Graphics g)
    {
        GameCanvas game;
        int width = (game = super.canvas).getWidth();
        // The screen height minus the 35-pixel soft-key band is the area used for the category
        // column, model and strip.
        int height = game.getHeight() - 35;
        paintGradientPanel(g, 0, 0, width, height);
        int[] rect = this.bounds;
        int capHeight = FrameFactory.frameHeight(704, 0);
        int capWidth = FrameFactory.frameWidth(704, 0);
        int columnWidth = capWidth + 4;
        int listTop = capHeight;
        int listWidth = capWidth - 4;
        int listHeight = height - (capHeight << 1);
        // The model is centred in the area to the right of the category column and placed halfway
        // up the lower gradient band.
        int modelX = width + 2 + columnWidth >> 1;
        int splitHeight = gradientSplitHeight(height);
        int modelY = height - (splitHeight >> 1);
        // The clip is saved because both the category list and the option strip narrow it, and it
        // is restored after each.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        FrameFactory.setColor(g, 60);
        g.fillRect(2, 0, 1, height);
        g.fillRect(2 + columnWidth - 1, 0, 1, height);
        FrameFactory.setColor(g, 77);
        g.fillRect(3, 0, 1, height);
        g.fillRect(2 + columnWidth - 2, 0, 1, height);
        FrameFactory.setColor(g, 76);
        g.fillRect(4, capHeight, 2, listHeight);
        g.fillRect(2 + columnWidth - 2 - 2, capHeight, 2, listHeight);
        fillGradientBand(g, columnBands, 6, listTop, listWidth, listHeight);
        FrameFactory.drawFrame(g, 704, 0, 4, 0);
        FrameFactory.drawFrame(g, 703, 0, 4, height);
        int itemX = 6 + (listWidth >> 1);
        int itemCount = FrameFactory.frameCount(694);
        int itemHeight = FrameFactory.frameHeight(695, 0);
        // The up and down arrows and their touch regions (3 and 4) are shown only when there is a
        // category above or below the current one.
        if(this.categoryIndex > 0)
        {
            FrameFactory.getPoint(rect, 704, 0, 0);
            this.upArrow.paint(g, 4 + rect[0], 0 + rect[1]);
            GameCanvas.addTouchRegion(3, 2, 0, listWidth, listTop);
        }
        if(this.categoryIndex < itemCount - 1)
        {
            FrameFactory.getPoint(rect, 703, 0, 0);
            this.downArrow.paint(g, 4 + rect[0], height + rect[1]);
            GameCanvas.addTouchRegion(4, 2, listTop + listHeight, listWidth, height - (listTop + listHeight));
        }
        g.setClip(6, listTop, listWidth, listHeight);
        int itemY = listTop + (this.categoryScroll >> 16);
        for(int index = 0; index < itemCount; index++)
        {
            // Disabled categories are drawn with greyed sprites 693, 692 and 691 (frame 0) instead
            // of their own frame.
            int sprite = index == this.categoryIndex ? 695 : 694;
            int frame = index;
            if(categoryIds[index] == 732 && !this.category732Enabled)
            {
                sprite = 693;
                frame = 0;
            }
            if(categoryIds[index] == 735 && !this.category735Enabled)
            {
                sprite = 692;
                frame = 0;
            }
            if(categoryIds[index] == 729 && !this.category729Enabled)
            {
                sprite = 691;
                frame = 0;
            }
            FrameFactory.drawFrame(g, sprite, frame, itemX, itemY);
            itemY += itemHeight;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        FrameFactory.drawFrame(g, 709, 0, modelX, modelY);
        this.paintModel(g, modelX, modelY, false);
        short category = categoryIds[this.categoryIndex];
        int textBottom = this.paintTextRow(g, 2 + columnWidth + 4, game.getWidth() - columnWidth - 2 - 8, 720, category);
        int strip;
        if((strip = this.stripSprite) != 195)
        {
            int stripX = modelX;
            // The strip is placed part of the way between the text block and the top of the lower
            // gradient band.
            int stripY = textBottom + FixedMath.mul(height - splitHeight - textBottom, 12179);
            FrameFactory.drawFrame(g, strip, 0, stripX, stripY);
            FrameFactory.getRect(rect, strip, 0, 0);
            int areaX = stripX + rect[0];
            int areaY = stripY + rect[1];
            int areaWidth = rect[2];
            int areaHeight = rect[3];
            int rowCenterY = areaY + (areaHeight >> 1);
            int step = FrameFactory.frameWidth(690, 0);
            g.setClip(areaX, areaY, areaWidth, areaHeight);
            boolean colorList = this.listIndex != -1;
            // Colour swatches start at the left edge of the area; sprite frames are shifted right
            // by half a step.
            int x = areaX + (this.stripScroll >> 16) + (colorList ? 0 : step >> 1);
            for(int value = this.minItem; value <= this.maxItem; value++)
            {
                if(colorList)
                {
                    PathTable paths = game.paths;
                    this.paintSwatch(g, x, rowCenterY, paths.colors(paths.entries(this.listIndex)[value]), value == this.selectedItem);
                }
                else
                {
                    FrameFactory.drawFrame(g, value == this.selectedItem ? this.selectedIcon : this.normalIcon, value, x, rowCenterY);
                }
                x += step;
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            int arrowWidth = FrameFactory.frameWidth(565, 0);
            int arrowHeight = FrameFactory.frameHeight(696, 0);
            // Left and right arrows appear only when there is an option in that direction, except
            // for category 724, whose presets wrap.
            if(this.selectedItem > this.minItem || category == 724)
            {
                FrameFactory.getPoint(rect, strip, 0, 0);
                this.leftArrow.paint(g, stripX + rect[0] + 1, stripY + rect[1] + 1);
                GameCanvas.addTouchRegion(1, stripX + rect[0], stripY + rect[1], arrowWidth, arrowHeight);
            }
            if(this.selectedItem < this.maxItem || category == 724)
            {
                FrameFactory.getPoint(rect, strip, 0, 1);
                this.rightArrow.paint(g, stripX + rect[0] + 1, stripY + rect[1] + 1);
                GameCanvas.addTouchRegion(2, stripX + rect[0], stripY + rect[1], arrowWidth, arrowHeight);
            }
        }
        game.paintSoftKeys(g);
    }

    private void paintSwatch(Graphics g, int x, int y, int[] colors, boolean selected)
    {
        // Draws the swatch frame, then fills its inner rectangle with colours[1], a 3-pixel band
        // of colours[3] and a 5-pixel band of colours[2] beneath it.
        FrameFactory.drawFrame(g, selected ? 690 : 689, 0, x, y);
        int[] rect;
        FrameFactory.getRect(rect = this.bounds, 689, 0, 0);
        int left = x + rect[0];
        int top = y + rect[1];
        int width = rect[2];
        int height = rect[3];
        g.setColor(colors[1]);
        g.fillRect(left, top, width, height);
        g.setColor(colors[3]);
        g.fillRect(left + 1, top + 1, width - 2, 3);
        g.setColor(colors[2]);
        g.fillRect(left + 1, top + 1 + 3, width - 2, 5);
    }

    private void handleWishKeys(int key, int action)
    {
        // List scrolling is handled first, then soft-key 4 goes back to the editor and soft-key 2
        // goes on to traits. Selecting the hovered row picks it and enables the forward key.
        this.handleListInput(key, action);
        if(isTapIn(key, action, 0, 4))
        {
            this.setState(10);
            return;
        }

        if(isTapIn(key, action, 0, 2))
        {
            this.setState(12);
            return;
        }

        if(isTapIn(key, action, 4128, 16))
        {
            super.canvas.save.selectOption(this.hoverIndex);
            super.canvas.setSoftKeys(4, 2);
        }
    }

    private void paintWishScreen(Graphics g)
    {
        GameCanvas game = super.canvas;
        this.paintBackdrop(g, 18);
        // The model is anchored at the bottom-right corner, just above the soft-key band.
        this.paintModel(g, game.getWidth(), game.getHeight() - 35, true);
        this.paintTitleList(g, true);
        game.paintSoftKeys(g);
    }

    private void showWishList()
    {
        // Shows one row per option, each 30 pixels tall.
        this.showList(super.canvas.save.optionCount(), 30, 0);
    }

    public final void paintWishList(Graphics g, int x, int y, int width, int height)
    {
        GameCanvas game;
        SaveData save = (game = super.canvas).save;
        int centerX = x + (width >> 1);
        int row = 0;
        int rowY = y;
        int index = this.firstRow;
        int hover = this.hoverIndex;
        // Rows are drawn from firstRow until the area is full or the options run out. The picked
        // row uses font 0 with highlight 75, and the hovered row's highlight 82 overrides it.
        while(rowY < y + height && index < this.rowCount)
        {
            short name = save.optionName(index);
            int highlight = -1;
            int font;
            int offset;
            if(index == save.selectedOption)
            {
                font = 0;
                offset = 10;
                highlight = 75;
            }
            else
            {
                font = 1;
                offset = 11;
            }
            if(index == hover)
            {
                highlight = 82;
            }
            if(highlight != -1)
            {
                this.paintRowHighlight(g, x, rowY, width, 30, y + height, highlight, index);
            }
            game.drawText(name, font, centerX, rowY + offset, 17);
            // Touch ids start at 8 for the first visible row, so a region number is relative to
            // firstRow, not the option index.
            if(rowY < y + height - 1)
            {
                GameCanvas.addTouchRegion(8 + row, x, rowY, width, 30);
            }
            row++;
            rowY += 30;
            index++;
            BaseScreen.drawSeparator(g, x, rowY, width);
        }
    }

    public final int paintWishDescription(Graphics g, int x, int y, int width)
    {
        // Returns the box height whether or not it draws; a null Graphics only measures it.
        int boxHeight = 8 + 4 * super.rowHeight;
        if(g != null)
        {
            this.paintListFrame(g, x, y, width, boxHeight);
            int textWidth = width - 8 - 15;
            int textX = x + 4;
            int textY = y + 4;
            int bodyY = textY + super.rowHeight;
            GameCanvas game;
            (game = super.canvas).drawText(723, 1, textX, textY, 20);
            game.drawWrappedText(0, game.save.optionDescription(this.hoverIndex), 1, textWidth, textX, bodyY, 20);
        }
        return boxHeight;
    }

    private void updateTitle(int elapsed)
    {
        super.canvas.updateTitle(elapsed);
    }

    private void handleTraitKeys(int key, int action)
    {
        GameCanvas game;
        SaveData save = (game = super.canvas).save;
        this.handleListInput(key, action);
        if(isTapIn(key, action, 0, 4))
        {
            this.setState(11);
            return;
        }

        if(isTapIn(key, action, 0, 2))
        {
            this.setState(13);
            return;
        }

        if(isTapIn(key, action, 4128, 16))
        {
            int index = this.hoverIndex;
            // Selecting a trait toggles it: one not yet chosen is added and one already chosen is
            // removed. The forward key stays enabled only while exactly five are chosen.
            if(save.traitIndexOf(0, index) == -1)
            {
                save.addTrait(index);
            }
            else
            {
                save.removeTrait(index);
            }
            game.setSoftKeys(4, game.save.traitsChosen() == 5 ? 2 : 0);
        }
    }

    private void paintTraitScreen(Graphics g)
    {
        GameCanvas game = super.canvas;
        this.paintBackdrop(g, 19);
        this.paintModel(g, game.getWidth(), game.getHeight() - 35, true);
        this.paintTitleList(g, false);
        game.paintSoftKeys(g);
    }

    private void showTraitList()
    {
        this.showList(SaveData.traitCount(), 30, 0);
    }

    public final void paintTraitList(Graphics g, int x, int y, int width, int height)
    {
        GameCanvas game;
        SaveData save = (game = super.canvas).save;
        int centerX = x + (width >> 1);
        int row = 0;
        int rowY = y;
        int index = this.firstRow;
        int hover = this.hoverIndex;
        while(rowY < y + height && index < this.rowCount)
        {
            short name = save.traitName(index);
            int highlight = -1;
            int font;
            int offset;
            if(save.traitIndexOf(0, index) != -1)
            {
                font = 0;
                offset = 10;
                highlight = 75;
            }
            else
            {
                font = 1;
                offset = 11;
            }
            if(index == hover)
            {
                highlight = 82;
            }
            if(highlight != -1)
            {
                this.paintRowHighlight(g, x, rowY, width, 30, y + height, highlight, index);
            }
            game.drawText(name, font, centerX, rowY + offset, 17);
            if(rowY < y + height - 1)
            {
                GameCanvas.addTouchRegion(8 + row, x, rowY, width, 30);
            }
            row++;
            rowY += 30;
            index++;
            BaseScreen.drawSeparator(g, x, rowY, width);
        }
    }

    private void handleNameInput(int key)
    {
        GameCanvas game = super.canvas;
        // The first edit of an empty name clears the committed letters and inserts 'A' at the
        // cursor. That first press does nothing else.
        if(!this.inputActive && game.nameLength() == 0)
        {
            for(int i = 0; i < 8; i++)
            {
                this.inputChars[i] = 0;
            }
            if(game.nameLength() != 8)
            {
                game.insertChar(this.inputCursor, alphabet[0]);
                this.inputActive = true;
                this.inputTimer = 0;
                this.inputCharIndex = 0;
            }
            return;
        }
        this.inputActive = true;
        if(isTapIn(key, 0, 32784, 0))
        {
            if(this.inputCursor > 0)
            {
                // Moving left deletes the current character and returns to the previous one,
                // recovering its alphabet index as its character minus 'A'.
                game.deleteChar(this.inputCursor);
                this.inputChars[this.inputCursor] = 0;
                this.inputCursor--;
                this.inputCharIndex = game.charAt(this.inputCursor) - 65;
                this.onLeftPressed();
                return;
            }
        }
        else if(isTapIn(key, 0, 65600, 0))
        {
            // Moving right commits the current letter and opens a new 'A' at the next position;
            // the cursor stops at 7, so names reach at most 8 characters.
            if(this.inputCursor < 7)
            {
                this.inputChars[this.inputCursor] = this.inputCharIndex;
                this.inputCursor++;
                game.insertChar(this.inputCursor, alphabet[0]);
                this.inputTimer = 0;
                this.inputCharIndex = 0;
                this.onRightPressed();
                return;
            }
        }
        else
        {
            if(isTapIn(key, 0, 8196, 0))
            {
                this.inputTimer = 0;
                // Up steps forward through the alphabet and wraps from Z to A; down below steps
                // back and wraps from A to Z. Both replace the character under the cursor.
                if(this.inputCharIndex < alphabet.length - 1)
                {
                    this.inputCharIndex++;
                }
                else
                {
                    this.inputCharIndex = 0;
                }
                game.setChar(this.inputCursor, alphabet[this.inputCharIndex]);
                this.upArrow.setAnimation(570, 16);
                return;
            }
            if(isTapIn(key, 0, 16640, 0))
            {
                this.inputTimer = 0;
                if(this.inputCharIndex > 0)
                {
                    this.inputCharIndex--;
                }
                else
                {
                    this.inputCharIndex = alphabet.length - 1;
                }
                game.setChar(this.inputCursor, alphabet[this.inputCharIndex]);
                this.downArrow.setAnimation(562, 16);
            }
        }
    }

    private void updateNameEntry(int elapsed)
    {
        this.inputTimer += elapsed;
        this.upArrow.update(elapsed);
        if(!this.upArrow.isPlaying())
        {
            this.upArrow.setAnimation(569, 20);
        }
        this.downArrow.update(elapsed);
        if(!this.downArrow.isPlaying())
        {
            this.downArrow.setAnimation(561, 20);
        }
        this.updateSideArrows(elapsed);
    }

    private void handleNameKeys(int key, int action)
    {
        GameCanvas game;
        int length = (game = super.canvas).nameLength();
        // Name-editing input goes to handleNameInput, and the forward soft key is refreshed
        // because the name may have become empty or non-empty.
        if(isTapIn(key, action, 123220, 0))
        {
            this.handleNameInput(key);
            game.setSoftKeys(4, game.nameLength() != 0 ? 2 : 0);
            return;
        }

        if(isTapIn(key, action, 4128, 2))
        {
            if(game.nameLength() != 0)
            {
                this.setState(18);
                return;
            }
        }
        else
        {
            if(isTapIn(key, action, 524288, 0))
            {
                // With an empty name this input goes back to the trait list (12); otherwise it is
                // passed on as key value 16 through handleNameInput.
                if(length == 0)
                {
                    this.setState(12);
                    return;
                }
                this.handleNameInput(16);
                return;
            }

            if(isTapIn(key, action, 0, 4))
            {
                this.setState(12);
            }
        }
    }

    private void paintNameScreen(Graphics g)
    {
        GameCanvas game;
        SaveData save = (game = super.canvas).save;
        paintGradientPanel(g, 0, 0, game.getWidth(), game.getHeight() - 35);
        int width = game.getWidth();
        int height = game.getHeight() - 35;
        // The trait box is 70% of the screen width, centred, and sits at the bottom of the area
        // above the soft keys. It holds a 22-pixel title row and five trait lines.
        int boxWidth = width * 7 / 10;
        int boxX = width - boxWidth >> 1;
        int boxHeight = this.lineSpacing * 6 + 6 + 22 + 5;
        int boxY = height - boxHeight + 5;
        int textBottom = this.paintTextRow(g, boxX, boxWidth, 747, -1);
        GameFont name = game.nameText();
        int nameX = boxX + (boxWidth - game.stringWidth(name, 1) >> 1);
        int nameY = textBottom - 16;
        int underlineOffset = game.fontHeight(1) - 2;
        int arrowHeight = FrameFactory.frameHeight(565, 0);
        int arrowWidth = FrameFactory.frameWidth(565, 0);
        int downHeight = FrameFactory.frameHeight(561, 0);
        int topY = nameY;
        int bottomY = nameY + 45;
        int leftX = width / 2 - boxWidth / 2 - 30;
        int rightX = width / 2 + boxWidth / 2 + 30;
        int upX = width / 2 - 20;
        int downX = width / 2 + 20;
        int frameOffset = FrameFactory.frameWidth(696, 0) / 2 - arrowWidth - 1;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Each half of the clip shows one half of frame 696, so the same frame forms the left and
        // right arrow backs and then the up and down ones.
        g.setClip(0, 0, width / 2, height);
        FrameFactory.drawFrame(g, 696, 0, leftX - frameOffset, topY + arrowHeight / 2 + 2);
        g.setClip(width / 2, 0, width / 2, height);
        FrameFactory.drawFrame(g, 696, 0, rightX - arrowWidth - frameOffset + 5, topY + arrowHeight / 2 + 2);
        g.setClip(0, 0, width / 2, height);
        FrameFactory.drawFrame(g, 696, 0, upX - arrowWidth / 2 - frameOffset + 3, bottomY - downHeight / 2 + 2);
        g.setClip(width / 2, 0, width / 2, height);
        FrameFactory.drawFrame(g, 696, 0, downX - arrowWidth / 2 - frameOffset + 3, bottomY - downHeight / 2 + 2);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        this.leftArrow.paint(g, leftX - 3, topY);
        this.rightArrow.paint(g, rightX - arrowWidth + 2, topY);
        this.upArrow.paint(g, upX - arrowWidth / 2, bottomY - arrowHeight);
        this.downArrow.paint(g, downX - arrowWidth / 2, bottomY - arrowHeight);
        GameCanvas.addTouchRegion(1, leftX - 4, topY, arrowWidth, arrowHeight);
        GameCanvas.addTouchRegion(2, rightX - arrowWidth + 2, topY, arrowWidth, arrowHeight);
        GameCanvas.addTouchRegion(3, upX - arrowWidth / 2, bottomY - downHeight + 2, arrowWidth, arrowHeight + 1);
        GameCanvas.addTouchRegion(4, downX - arrowWidth / 2, bottomY - downHeight + 2, arrowWidth, arrowHeight + 1);
        game.drawString(name, 1, nameX, nameY, 20);
        int cursor = -1;
        // The underline cursor shows while editing is active, or during alternate 750 ms periods
        // of inputTimer.
        if(this.inputActive || this.inputTimer / 750 % 2 == 1)
        {
            cursor = this.inputCursor;
        }
        if(cursor != -1)
        {
            int cursorWidth = 5;
            int cursorX = nameX;
            // The cursor sits under the current character and is that character's width, or 5
            // pixels wide when it is past the last character.
            if(name != null)
            {
                cursorX += Logger.substringWidth(name, 0, cursor);
                if(cursor != game.nameLength())
                {
                    cursorWidth = Logger.substringWidth(name, cursor, 1);
                }
            }
            int cursorY = nameY + underlineOffset;
            FrameFactory.setColor(g, 0);
            g.fillRect(cursorX, cursorY, cursorWidth, 1);
        }
        int portraitX = width >> 1;
        int portraitY = textBottom + (height - textBottom - boxHeight >> 1);
        FrameFactory.drawFrame(g, 716, 0, portraitX, portraitY);
        int[] point;
        FrameFactory.getPoint(point = this.bounds, 716, 0, 0);
        this.paintPortrait(g, portraitX + point[0], portraitY + point[1]);
        this.paintPanel(g, boxX, boxY, boxWidth, boxHeight, save.optionName(save.selectedOption), 1);
        int listX = boxX + 3;
        int listY = boxY + 22;
        int listWidth = boxWidth - 6;
        this.paintListFrame(g, listX, listY, listWidth, this.lineSpacing * 5 + 6);
        int centerX = listX + (listWidth >> 1);
        int rowY = listY + 3 + 1;
        for(int i = 0; i < 5; i++)
        {
            game.drawText(save.traitName(save.chosenTrait(0, i)), 1, centerX, rowY, 17);
            rowY += this.lineSpacing;
        }
        game.paintSoftKeys(g);
    }

    private void handleSlotKeys(int key, int action)
    {
        GameCanvas game = super.canvas;
        // Entries 0 to 2 are the save slots and entry 3 is the button below them, which only the
        // slot screen (state 14) offers. So up and down wrap over four entries there and over
        // three on the delete screen.
        int current = this.buttonSelected ? 3 : game.selectedSlot;
        int previous = current;
        int count = 3 + (this.state == 14 ? 1 : 0);
        if(isTapIn(key, action, 0, 68))
        {
            // Back leaves the slot screen for the main menu, or the delete screen for the slot
            // screen.
            this.setState(this.state == 14 ? 7 : 14);
        }
        else if(isTapIn(key, action, 4128, 48))
        {
            // Confirm opens the delete screen from the button, asks before deleting a slot with
            // data, plays a slot with data, and starts a new creation on an empty slot.
            if(this.buttonSelected)
            {
                this.setState(15);
            }
            else if(this.state == 15)
            {
                if(game.slotHasData())
                {
                    this.setState(16);
                }
            }
            else if(game.slotHasData())
            {
                game.prepareGame();
                this.setCursor(2, -1);
            }
            else
            {
                this.startCreation();
            }
        }
        else if(isTapIn(key, action, 8196, 0))
        {
            // Adding count before the modulo keeps the index non-negative; with count 4, up from 0
            // gives 3.
            current = (current + count - 1) % count;
        }
        else if(isTapIn(key, action, 16640, 0))
        {
            current = (current + 1) % count;
        }
        if(current != previous)
        {
            this.buttonSelected = current == 3;
            if(!this.buttonSelected)
            {
                game.selectSlot(current);
                if(game.slotHasData())
                {
                    // A selected slot with data has its palette loaded so the model panel shows
                    // that slot.
                    this.refreshPalette(false);
                }
            }
            boolean hasData = game.slotHasData();
            if(this.state == 15)
            {
                game.setSoftKeys(64, hasData ? 32 : 0);
            }
        }
    }

    private void paintSlotScreen(Graphics g)
    {
        GameCanvas game;
        int width = (game = super.canvas).getWidth();
        int height = game.getHeight() - 35;
        int innerHeight = height - 6;
        // The model is centred in the left panel, halfway up its lower gradient band.
        int modelY = 3 + innerHeight - (gradientSplitHeight(innerHeight) >> 1);
        int panelWidth = width - 3 - 64 - 3 - 3;
        FrameFactory.setColor(g, this.state == 14 ? 77 : 43);
        g.fillRect(0, 0, width, height);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(clipX, 3, clipWidth, innerHeight);
        paintGradientPanel(g, 3, 3, 64, innerHeight);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        FrameFactory.setColor(g, 0);
        g.drawRect(3, 3, 63, innerHeight - 1);
        if(!this.buttonSelected && game.slotHasData())
        {
            this.paintModel(g, 35, modelY, false);
        }
        int slotsTop = this.paintHeading(g, 70, panelWidth, this.state == 14 ? 64 : 65) + 3;
        int buttonY = height - 3 - 19;
        int infoHeight = (this.lineSpacing << 2) + 8;
        int infoY = buttonY - 3 - infoHeight;
        // The three slots share the height left after the heading, the info box, the 19-pixel
        // button row and the gaps between them.
        int slotHeight = (height - slotsTop - 3 - 19 - 3 - infoHeight - 3 - 6) / 3;
        int slotY = slotsTop;
        for(int slot = 0; slot < 3; slot++)
        {
            this.paintMenuItemText(g, 70, slotY, panelWidth, slotHeight, !this.buttonSelected && slot == game.selectedSlot, game.isSlotUsed(slot) ? game.slotName(slot) : game.getText(52));
            // Slot touch ids are 8 to 10 and the button's is 11, so subtracting 8 in onPointerPressed
            // gives the same 0 to 3 entry index as handleSlotKeys.
            GameCanvas.addTouchRegion(8 + slot, 70, slotY, panelWidth, slotHeight);
            slotY += slotHeight + 3;
        }
        this.paintInfoFrame(g, 70, infoY, panelWidth, infoHeight);
        if(!this.buttonSelected && game.slotHasData())
        {
            SaveData save = game.save;
            int valueX = 70 + panelWidth - 4;
            int rowY = infoY + 4 + 1;
            game.drawText(save.optionName(save.selectedOption), 1, 74, rowY, 20);
            rowY += this.lineSpacing;
            int status = save.statusText();
            game.drawText(522, 1, 74, rowY, 20);
            game.drawText(status, 1, valueX, rowY, 24);
            rowY += this.lineSpacing;
            int level = save.levelText(save.level(0));
            game.drawText(647, 1, 74, rowY, 20);
            game.drawText(level, 1, valueX, rowY, 24);
            rowY += this.lineSpacing;
            GameFont amountText = game.numberText();
            game.formatNumber(save.amount);
            game.drawString(amountText, 1, 74, rowY, 20);
        }
        if(this.state == 14)
        {
            this.paintMenuItem(g, 70, buttonY, panelWidth, 19, this.buttonSelected, 54);
            GameCanvas.addTouchRegion(11, 70, buttonY, panelWidth, 19);
        }
        game.paintSoftKeys(g);
    }

    public final void onPointerPressed(int x, int y, int region)
    {
        // Called with the touch region under a press; -1 (no region) is ignored, and an open popup
        // gets the press instead.
        if(region == -1)
        {
            return;
        }
        if(super.canvas.activePopup != -1)
        {
            super.canvas.popupPointerPressed(x, y, region);
            return;
        }
        GameCanvas game;
        int left;
        int right;
        switch(this.state)
        {
        case 7:
            // Region ids start at 8 for the first main-menu item, so the press moves the selection
            // straight onto that item.
            this.menu[2] = (short)(region - 8);
            return;

        case 11:
            this.hoverRegionRow(region);
            super.canvas.save.selectOption(this.hoverIndex);
            game = super.canvas;
            left = 4;
            right = 2;
            break;

        case 12:
        {
            this.hoverRegionRow(region);
            int index = this.hoverIndex;
            SaveData save;
            if((save = super.canvas.save).traitIndexOf(0, index) == -1)
            {
                save.addTrait(index);
            }
            else
            {
                save.removeTrait(index);
            }
            super.canvas.setSoftKeys(4, super.canvas.save.traitsChosen() == 5 ? 2 : 0);
            return;
        }

        case 14:
        case 15:
        {
            GameCanvas screenGame = super.canvas;
            // Follows the same rules as handleSlotKeys: pressing the entry that is already
            // selected does nothing, and only the delete screen updates its soft keys after a
            // change.
            int previous = this.buttonSelected ? 3 : screenGame.selectedSlot;
            int picked;
            if((picked = region - 8) != previous)
            {
                this.buttonSelected = picked == 3;
                if(!this.buttonSelected)
                {
                    screenGame.selectSlot(picked);
                    if(screenGame.slotHasData())
                    {
                        this.refreshPalette(false);
                    }
                }
                boolean hasData = screenGame.slotHasData();
                if(this.state == 15)
                {
                    game = screenGame;
                    left = 64;
                    right = hasData ? 32 : 0;
                    break;
                }
            }
            return;
        }

        default:
            return;
        }
        game.setSoftKeys(left, right);
    }

    public final void onPointerReleased(int x, int y, int region)
    {
        if(super.canvas.activePopup != -1)
        {
            super.canvas.popupPointerReleased(x, y, region);
            return;
        }
        switch(this.state)
        {
        case 7:
            // A release inside the same region that was pressed sends a press and release of
            // KEY_NUM5, which activates the selected entry through the key path.
            if(region != -1 && GameCanvas.regionAt(x, y) == region)
            {
                super.canvas.keyPressed(GameCanvas.KEY_NUM5);
                super.canvas.keyReleased(GameCanvas.KEY_NUM5);
                return;
            }
            break;

        case 14:
        case 15:
            if(region != -1 && GameCanvas.regionAt(x, y) == region)
            {
                super.canvas.keyPressed(GameCanvas.KEY_NUM5);
                super.canvas.keyReleased(GameCanvas.KEY_NUM5);
            }
            break;

        default:
            break;
        }
    }

    /** Turns a vertical drag outside any touch region into up/down key presses. */
    public final void onPointerDragged(int x, int y, int region)
    {
        // Each 15 pixels of drag counts as one step. The text screen (8) uses 2-pixel steps and
        // sends four presses per step, with a 10 ms pause between pairs.
        int step = 15;
        boolean scroll = true;
        int popup;
        if((popup = super.canvas.activePopup) != -1)
        {
            // Popups 0, 1, 3 and 4 consume the drag; other popups let it fall through to the state
            // handling below.
            switch(popup)
            {
            case 0:
            case 1:
            case 3:
                super.canvas.popupPointerDragged(x, y, region);
                scroll = false;
                break;

            case 4:
                this.dragPopup();
                scroll = false;
                break;

            default:
                break;
            }
        }
        switch(this.state)
        {
        case 8:
            step = 2;
            break;

        case 11:
            this.dragList();
            scroll = false;
            break;

        case 12:
            this.dragList();
            scroll = false;
            break;

        default:
            break;
        }
        // Drags only scroll when the press began outside every touch region, so dragging on a
        // button does not also scroll.
        if(scroll && GameCanvas.regionAt(GameCanvas.pressX, GameCanvas.pressY) == -1)
        {
            int moves;
            // Moving the finger down gives a negative count and sends KEY_NUM8; moving it up sends
            // KEY_NUM2. For example, a 40-pixel upward drag at step 15 sends two KEY_NUM2 presses.
            if((moves = (GameCanvas.dragStartY - GameCanvas.dragY) / step) < 0)
            {
                for(int i = 0; i < -moves; i++)
                {
                    super.canvas.keyPressed(GameCanvas.KEY_NUM8);
                    super.canvas.keyReleased(GameCanvas.KEY_NUM8);
                    if(step == 2)
                    {
                        super.canvas.keyPressed(GameCanvas.KEY_NUM8);
                        super.canvas.keyReleased(GameCanvas.KEY_NUM8);
                        try
                        {
                            Thread.sleep(10L);
                        }
                        catch(Exception e)
                        {
                        }
                        super.canvas.keyPressed(GameCanvas.KEY_NUM8);
                        super.canvas.keyReleased(GameCanvas.KEY_NUM8);
                        super.canvas.keyPressed(GameCanvas.KEY_NUM8);
                        super.canvas.keyReleased(GameCanvas.KEY_NUM8);
                    }
                }
            }
            else
            {
                for(int i = 0; i < moves; i++)
                {
                    super.canvas.keyPressed(GameCanvas.KEY_NUM2);
                    super.canvas.keyReleased(GameCanvas.KEY_NUM2);
                    if(step == 2)
                    {
                        super.canvas.keyPressed(GameCanvas.KEY_NUM2);
                        super.canvas.keyReleased(GameCanvas.KEY_NUM2);
                        try
                        {
                            Thread.sleep(10L);
                        }
                        catch(Exception e)
                        {
                        }
                        super.canvas.keyPressed(GameCanvas.KEY_NUM2);
                        super.canvas.keyReleased(GameCanvas.KEY_NUM2);
                        super.canvas.keyPressed(GameCanvas.KEY_NUM2);
                        super.canvas.keyReleased(GameCanvas.KEY_NUM2);
                    }
                }
            }
            if(moves != 0)
            {
                // The drag anchor moves to the current position after any step, so leftover pixels
                // are dropped; 10 of those 40 pixels would not count toward the next step.
                GameCanvas.dragStartY = GameCanvas.dragY;
            }
        }
    }
}

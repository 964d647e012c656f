package unnamed;

import com.ea.sims3.MonkeyApp;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.rms.RecordStore;

/**
 * The demo and purchase side of the program: whether this copy is paid, whether its demo time
 * has run out (kept in the record store "demo"), and the purchase prompt with its settings, read
 * from the JAD. Every answer on payment comes from BillingService.
 */
public class AppState {
	private static final String STORE = "demo";

	public static int mode;
	public static String resourcePath = "/prompt/";
	public static String pathPrefix = "/";

	public int currentItem;
	/** The messages sent so far, counting the one about to be sent. */
	public int usedCount = 1;
	public boolean demoExpired;

	private final MonkeyApp app;
	private PromptCanvas prompt;
	private String country;

	public AppState(MonkeyApp app) {
		this.app = app;
		String purchaseMode = app.getProperty("Purchase-Mode");
		mode = purchaseMode == null ? 2 : Integer.parseInt(purchaseMode.trim());
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			this.demoExpired = store.getNumRecords() > 0;
			store.closeRecordStore();
		} catch (Exception e) {
			Logger.log("demo state not read: " + e, 4);
		}
	}

	public boolean checkDemo() {
		return !BillingService.isPaid();
	}

	/** Runs at the end of every startApp: an expired demo goes straight to the prompt. */
	public void start() {
		if (this.demoExpired) {
			showPrompt();
		}
	}

	/** Records that the demo time has run out, and shows the prompt. */
	public void endDemo() {
		this.demoExpired = true;
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(new byte[] {1}, 0, 1);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			Logger.log("demo state not written: " + e, 4);
		}
		showPrompt();
	}

	/** Shows the purchase prompt: its intro, or the text of purchase modes 0, 1 and 3. */
	public void showPrompt() {
		if (this.prompt == null) {
			new StringTable().load(this.app.getLocale());
			this.prompt = new PromptCanvas();
			this.prompt.initialize(this);
			this.prompt.goToState(mode == 0 || mode == 1 || mode == 3 ? 8 : 0);
		}
		this.app.getDisplay().setCurrent(this.prompt);
	}

	private String setting(String name, String fallback) {
		String value = this.app.getProperty(name);
		return value == null ? fallback : value.trim();
	}

	public String[] getCountries() {
		return GameCanvas.split(setting("Countries", ""), ',');
	}

	public String getSupportPhone(String country) {
		return setting("Support-Phone-" + country, "");
	}

	public String getSupportEmail(String country) {
		return setting("Support-Email-" + country, setting("Support-Email", ""));
	}

	public String getCountryDetails(String country) {
		return setting("Country-Details-" + country, "");
	}

	public int getTotal(int item) {
		return Integer.parseInt(setting("Total-" + item, "1"));
	}

	public void cancel() {
		this.app.quit();
	}

	public void selectCountry(String country) {
		this.country = country;
		this.prompt.goToState(9);
	}

	/** Hands the request to the billing service, then asks for the code that payment sends. */
	public void submit(int item) {
		BillingService.requestPurchase(this.country, item);
		this.usedCount++;
		new Timer().schedule(new TimerTask() {
			public void run() {
				AppState.this.prompt.goToState(11);
			}
		}, 1500);
	}

	public boolean verifyCode(String digits) {
		return BillingService.verifyCode(digits);
	}

	public void codeAccepted() {
		this.prompt.releaseImages();
		this.app.restart();
	}

	public void codeCancelled() {
		this.prompt.goToState(5);
	}
}

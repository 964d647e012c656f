package unnamed;

import com.ea.sims3.MonkeyApp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The demo and purchase side of the program: whether this copy is paid, the demo time played and
 * whether it has run out (kept in the record store "demo"), and the purchase prompt with its
 * settings, read from the JAD. Every answer on payment comes from BillingService.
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
	/** The demo time played in milliseconds, up to the last time the demo timer stopped. */
	public long demoPlayed;

	private final MonkeyApp app;
	private PromptCanvas prompt;
	private String country;

	public AppState(MonkeyApp app) {
		this.app = app;
		String purchaseMode = app.getProperty("Purchase-Mode");
		mode = purchaseMode == null ? 2 : Integer.parseInt(purchaseMode.trim());
		try {
			DataInputStream in = SaveData.readRecord(STORE);
			if (in != null) {
				this.demoExpired = in.readBoolean();
				this.demoPlayed = in.readLong();
			}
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
		writeDemo();
		showPrompt();
	}

	/** Writes whether the demo has run out and the time played to the record store. */
	public void writeDemo() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(this.demoExpired);
			out.writeLong(this.demoPlayed);
			SaveData.writeRecord(STORE, bytes.toByteArray());
		} catch (Exception e) {
			Logger.log("demo state not written: " + e, 4);
		}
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

	/**
	 * Hands one message's request to the billing service, then shows the count of those left
	 * again, or, after the last, asks for the code that payment sends.
	 */
	public void submit(int item) {
		BillingService.requestPurchase(this.country, item);
		this.usedCount++;
		final int next = this.usedCount <= getTotal(item) ? 10 : 11;
		new Timer().schedule(new TimerTask() {
			public void run() {
				AppState.this.prompt.goToState(next);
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

package unnamed;

/**
 * Stand-in for the billing and licence service, which is not part of this program and is not
 * rebuilt here. It answers unpaid to every check and purchase and refuses every unlock code.
 */
final class BillingService {
	static boolean isPaid() {
		return false;
	}

	/** Takes the purchase request; it is never paid. */
	static boolean requestPurchase(String country, int item) {
		return false;
	}

	static boolean verifyCode(String code) {
		return false;
	}
}

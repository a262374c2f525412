/* Stand-in for the host product's (AUTOSAR Builder) licence server client: there is no licence server, every checkout is refused. */
package com.calveria.ab.licensing;

public final class AutosarBuilderLicenseManagement {
	private static final AutosarBuilderLicenseManagement DEFAULT = new AutosarBuilderLicenseManagement();

	/** A licence token; checkout tells whether the feature's licence was granted. */
	public static final class Token {
		public final String name;
		public final boolean checkout;

		Token(String name, boolean checkout) {
			this.name = name;
			this.checkout = checkout;
		}
	}

	public static AutosarBuilderLicenseManagement getDefault() {
		return DEFAULT;
	}

	public Token getToken(String feature) {
		return new Token(feature, false);
	}
}

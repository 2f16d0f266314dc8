package com.jaltatia.sce.runtime;

/**
 * A phrase whose audio is not part of the application but is found at a URL,
 * either a fixed one or one built by a {@link DynamicURLGenerator} when played.
 */
public class ExternalPhrase extends Phrase {
	private String url;
	private DynamicURLGenerator urlGenerator;

	/**
	 * @param url The URL of the phrase audio.
	 */
	public ExternalPhrase(String url) {
		this.url = url;
	}

	/**
	 * @param urlGenerator Builds the URL of the phrase audio.
	 */
	public ExternalPhrase(DynamicURLGenerator urlGenerator) {
		this.urlGenerator = urlGenerator;
	}

	protected void setUrlGenerator(DynamicURLGenerator urlGenerator) {
		this.urlGenerator = urlGenerator;
	}

	/**
	 * The URL as given, or as built by the URL generator for the session of the phrase.
	 */
	@Override
	public String getURL() {
		if (urlGenerator != null)
			return urlGenerator.generateURL(mySession);
		return url;
	}
}

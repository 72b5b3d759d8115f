/*
 * Collects settings on a wrapped com.google.gson.GsonBuilder and wraps the built result in the
 * app's Gson. Each setter returns this, so calls chain.
 */
package com.valnorix.gson;

/**
 * Builds the app's {@link Gson} on top of Google's builder.
 */
public final class GsonBuilder {

	private final com.google.gson.GsonBuilder mBuilder = new com.google.gson.GsonBuilder();

	public GsonBuilder setPrettyPrinting() {
		mBuilder.setPrettyPrinting();
		return this;
	}

	public Gson create() {
		return new Gson(mBuilder.create());
	}
}

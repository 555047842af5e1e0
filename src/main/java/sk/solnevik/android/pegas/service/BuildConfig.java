package sk.solnevik.android.pegas.service;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

package cz.solmetro.amber.android;

public final class R {
    private R() {}
}

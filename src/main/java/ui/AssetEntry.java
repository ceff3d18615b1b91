package ui;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;

/**
 * The wrapper over the support action bar that every screen sets up with the same five calls
 * (show home, show title, home as up, home button, default up indicator). The screens' files
 * name those calls differently; each name here makes the call of its place in that sequence.
 */
public class AssetEntry {

    public final ActionBar bar;

    public AssetEntry(ActionBar bar) {
        this.bar = bar;
    }

    // first call
    public void showHome() {
        bar.setDisplayShowHomeEnabled(true);
    }

    public void enableHomeButton() {
        showHome();
    }

    public void show() {
        showHome();
    }

    public void resetState() {
        showHome();
    }

    public void applyStyle() {
        showHome();
    }

    public void E() {
        showHome();
    }

    // second call
    public void showTitle() {
        bar.setDisplayShowTitleEnabled(true);
    }

    public void hideTitle() {
        showTitle();
    }

    public void commit() {
        showTitle();
    }

    public void useLogo() {
        showTitle();
    }

    public void A() {
        showTitle();
    }

    // third call
    public void setHomeAsUp(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayHomeAsUp(boolean enabled) {
        setHomeAsUp(enabled);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        setHomeAsUp(enabled);
    }

    public void setHomeEnabled(boolean enabled) {
        setHomeAsUp(enabled);
    }

    public void z(boolean enabled) {
        setHomeAsUp(enabled);
    }

    // fourth call
    public void showHomeIcon() {
        bar.setHomeButtonEnabled(true);
    }

    public void apply() {
        showHomeIcon();
    }

    public void D() {
        showHomeIcon();
    }

    // fifth call
    public void setIcon(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    public void setCustomView(Drawable indicator) {
        setIcon(indicator);
    }

    public void setTitleText(Drawable indicator) {
        setIcon(indicator);
    }

    public void setHomeIndicator(Drawable indicator) {
        setIcon(indicator);
    }

    public void setTitle(Drawable indicator) {
        setIcon(indicator);
    }

    public void C(Drawable indicator) {
        setIcon(indicator);
    }
}

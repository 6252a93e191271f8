/*
 * Stand-in for ActionBarSherlock's maps plugin class SherlockMapActivity
 * (com.actionbarsherlock.app), which no registry serves: the Google Maps stand-in's MapActivity
 * given ActionBarSherlock's action bar and menus, through ActionBarSherlock's own wrap() and
 * dispatch calls, the way the served SherlockActivity hooks a plain Activity.
 */
package com.actionbarsherlock.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.MapActivity;

/**
 * Routes the action bar, menus, content view and lifecycle of a map activity through one
 * ActionBarSherlock instance, made lazily by getSherlock() with FLAG_DELEGATE. The framework's
 * menu callbacks are final and go to the dispatch calls, which come back through the three
 * listener methods; these pass on only the options panel, to overridable versions that by default
 * show the menu and handle no item.
 */
public abstract class SherlockMapActivity extends MapActivity implements ActionBarSherlock.OnCreatePanelMenuListener,
        ActionBarSherlock.OnPreparePanelListener, ActionBarSherlock.OnMenuItemSelectedListener {

    private ActionBarSherlock sherlock;

    protected final ActionBarSherlock getSherlock() {
        if (sherlock == null) {
            sherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
        }
        return sherlock;
    }

    public ActionBar getSupportActionBar() {
        return getSherlock().getActionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getSherlock().dispatchConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getSherlock().dispatchPostResume();
    }

    @Override
    protected void onPause() {
        getSherlock().dispatchPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        getSherlock().dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getSherlock().dispatchDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        getSherlock().dispatchPostCreate(savedInstanceState);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        getSherlock().dispatchTitleChanged(title, color);
        super.onTitleChanged(title, color);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return getSherlock().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void invalidateOptionsMenu() {
        getSherlock().dispatchInvalidateOptionsMenu();
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        return getSherlock().dispatchCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return getSherlock().dispatchPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return getSherlock().dispatchOptionsItemSelected(item);
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return featureId == Window.FEATURE_OPTIONS_PANEL && onCreateOptionsMenu(menu);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return featureId == Window.FEATURE_OPTIONS_PANEL && onPrepareOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return featureId == Window.FEATURE_OPTIONS_PANEL && onOptionsItemSelected(item);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setContentView(int layoutResId) {
        getSherlock().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        getSherlock().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSherlock().setContentView(view, params);
    }
}

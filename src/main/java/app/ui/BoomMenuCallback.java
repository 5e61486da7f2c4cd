/*
 * Implements BoomMenuWrapper.Callback without declaring any members of its own.
 */
package app.ui;

import app.util.BoomMenuWrapper;

public final class BoomMenuCallback implements BoomMenuWrapper.Callback {}

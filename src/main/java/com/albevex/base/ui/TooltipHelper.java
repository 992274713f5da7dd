package com.albevex.base.ui;

/**
 * Declares no members; the tooltip long-click listener is TooltipHelper$1.
 */
public final class TooltipHelper {
}

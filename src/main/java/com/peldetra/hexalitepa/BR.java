package com.peldetra.hexalitepa;

/**
 * Binding variable ids. The binding classes test these numbers as literals, so each name keeps the
 * id its binding uses; {@code viewModel} is also 5, 6 and 7 in older bindings that take it by literal.
 */
public class BR {
    public static final int _all = 0;
    public static final int caseResponse = 1;
    public static final int caseDetailHandler = 2;
    public static final int caseCategory = 3;
    public static final int activity = 4;
    public static final int handler = 4;
    /** The home layout's handler variable, as HomeContentFragment names it. */
    public static final int fragment = handler;
    public static final int item = 8;
    public static final int listener = 9;
    public static final int vehicle = 10;
    public static final int view = 11;
    public static final int viewModel = 12;
    public static final int dispatchViewModel = 13;
    public static final int statusFormatter = 14;
}

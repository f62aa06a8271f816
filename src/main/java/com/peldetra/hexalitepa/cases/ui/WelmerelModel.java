/*
 * Holds a welmerel block's title resource name and the action name forwarded on click.
 */
package com.peldetra.hexalitepa.cases.ui;

public class WelmerelModel {

    private String title;
    private String actionName;

    public String getTitle() {
        return title;
    }

    public String getActionName() {
        return actionName;
    }
}

/*
 * Groups two named events, each with a called flag that callers can read and set. Only
 * onClickInputImage has a getter, and InputEvent is an inner class tied to an outer instance.
 */
package com.peldetra.hexalitepa.data.fitwidget;

public class InputEvents {


    private InputEvent onClickInputImage;

    private InputEvent afterInputSuccess;

    public class InputEvent {

        private String eventName;

        private boolean isEventCalled;

        public String getEventName() {
            return eventName;
        }

        public boolean isEventCalled() {
            return isEventCalled;
        }

        public void setEventCalled(boolean eventCalled) {
            isEventCalled = eventCalled;
        }
    }

    public  InputEvent getOnClickInputImage() {
        return onClickInputImage;
    }
}

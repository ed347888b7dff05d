package com.lanmedor.sdk.peekandpop.model;

import android.view.View;

/** A view inside the peek view that reacts while the finger rests on it (hold) and lifts off it (release). */
public class HoldAndReleaseView {

    private final View view;
    private int position = -1;

    public HoldAndReleaseView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

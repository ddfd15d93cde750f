package com.ixlerel;

import android.content.Intent;
import android.os.Bundle;

/**
 * A part of the plug-in that the game's activity (UnityActivity) hands its lifecycle on to. The
 * hooks are empty here; each listener overrides those it needs.
 */
public class UnityActivityListener {

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

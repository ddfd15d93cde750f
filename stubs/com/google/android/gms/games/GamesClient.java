// Stand-in for Play Games' GamesClient: it keeps the view that games popups are shown over.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    public View viewForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}

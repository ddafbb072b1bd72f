package com.fr.cluster.core;

import org.jgroups.View;

/**
 * A view of the member channel, handed to {@link ClusterView#refresh(FineView)}.
 */
public class FineView {

    private final View view;

    public FineView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}

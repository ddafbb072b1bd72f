package com.fr.workspace;

import com.fr.event.Event;

/**
 * Events of a workspace switch; the parameter is the workspace being left (BeforeSwitch) or the
 * new one (AfterSwitch).
 */
public enum WorkspaceEvent implements Event<Workspace> {
    BeforeSwitch,
    AfterSwitch
}

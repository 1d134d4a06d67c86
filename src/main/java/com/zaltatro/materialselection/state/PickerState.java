package com.zaltatro.materialselection.state;

/**
 * Shared state of the picker opened from the recorder (flow 1): whether its selection was
 * confirmed, so a later resume rebuilds the selection from the edit session.
 */
public class PickerState {
    public static boolean selectionConfirmed;

    public static void reset() {
        selectionConfirmed = false;
    }
}

/*
 * Tests HistoryState's undo and redo stacks with events that count their calls. Every listener
 * call records the stack sizes as "undo/redo", and log entries are checked in order. A missing
 * listener entry shows that a call changed nothing, as with an empty stack, a failed undo, a
 * locked history or clear.
 */
package com.microchip.utils.history;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HistoryStateTest {

    /** Counts its undo, redo and destroy calls; undo succeeds unless told otherwise. */
    static class CountingEvent extends HistoryState.Event {
        int undos, redos, destroys;
        boolean undoSucceeds = true;

        @Override public boolean undo() { undos++; return undoSucceeds; }
        @Override public boolean redo() { redos++; return true; }
        @Override public String getType() { return "count"; }
        @Override public void destroy() { destroys++; }
    }

    private final HistoryState history = new HistoryState();
    private final List<String> counts = new ArrayList<>();
    private final List<String> log = new ArrayList<>();

    HistoryStateTest() {
        // Each change appends, for example, "1/1" for one undoable and one redoable event.
        history.addListener((undo, redo) -> counts.add(undo + "/" + redo));
        history.setLogInterface(log::add);
    }

    @Test
    void undoAndRedoMoveEventsBetweenStacks() {
        CountingEvent first = new CountingEvent();
        CountingEvent second = new CountingEvent();
        history.addEvent(first);
        history.addEvent(second);
        history.undo();
        history.undo();
        // The third undo finds the undo stack empty, so it notifies nobody and logs nothing.
        history.undo();
        // Redo takes the most recently undone event, first, back onto the undo stack.
        history.redo();

        assertEquals(1, second.undos);
        assertEquals(1, first.undos);
        assertEquals(1, first.redos);
        assertEquals(0, second.redos);
        assertEquals(List.of("1/0", "2/0", "1/1", "0/2", "1/1"), counts);
        assertEquals(List.of("Adding count", "Adding count", "Undoing count", "Undoing count", "Redoing count"), log);
    }

    @Test
    void newEventDestroysRedoBranch() {
        CountingEvent undone = new CountingEvent();
        history.addEvent(undone);
        history.undo();
        // Adding an event after an undo destroys the undone event and empties the redo stack, so
        // the redo that follows does nothing.
        history.addEvent(new CountingEvent());
        history.redo();

        assertEquals(1, undone.destroys);
        assertEquals(0, undone.redos);
        assertEquals(List.of("1/0", "0/1", "1/0"), counts);
    }

    @Test
    void failedUndoKeepsEvent() {
        CountingEvent event = new CountingEvent();
        event.undoSucceeds = false;
        history.addEvent(event);
        // A failed undo leaves the event on the undo stack and sends no notification.
        history.undo();
        event.undoSucceeds = true;
        history.undo();

        assertEquals(2, event.undos);
        assertEquals(List.of("1/0", "0/1"), counts);
    }

    @Test
    void lockedHistoryRecordsNothing() {
        assertTrue(history.lock());
        // A second lock fails while the first is held.
        assertFalse(history.lock());
        // Ignored while locked: nothing is recorded, so the later undo has nothing to undo.
        history.addEvent(new CountingEvent());
        history.unlock();
        history.undo();

        assertTrue(counts.isEmpty());
        history.addEvent(new CountingEvent());
        // Empties the history without notifying listeners; only the earlier "1/0" is recorded.
        history.clear();
        history.undo();
        assertEquals(List.of("1/0"), counts);
    }
}

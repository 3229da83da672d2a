/*
 * Keeps an undo/redo history of Event objects on two stacks. New events go onto the undo stack and
 * discard everything on the redo stack. Undo and redo move the top event between the stacks only
 * when the event reports success. A single lock flag blocks undo, redo, addEvent and clear while
 * it is held. Registered listeners get the new stack sizes after each change.
 */
package com.microchip.utils.history;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class HistoryState {
    public HistoryState() {
        
    }

    public static interface HistoryInterface {
        public boolean lock();
        public boolean isLocked();
        public void unlock();
        
        public void undo();
        public void redo();

        public void addListener(Listener listener);
        public void removeListener(Listener listener);

        public void addEvent(Event evt);
    }
    
    public static interface LogInterface {
        public void writeMessage(String message);
    }
    
    public static interface Listener {
        public void historyStateChanged(int undoCount, int redoCount);
    }
    
    public static abstract class Event {
        protected EventState state = EventState.DONE;
        abstract public boolean undo();
        abstract public boolean redo();
        abstract public String getType();

        abstract public void destroy();

        public enum EventState {
            UNDONE,
            DONE
        }
    }
    
    /**
     * The top of undoStack is the newest done event, and the top of redoStack is the newest undone
     * one.
     */
    private Stack<Event> undoStack = new Stack<Event>();
    private Stack<Event> redoStack = new Stack<Event>();
    /**
     * A HashSet, so a listener added twice is notified once, and listeners are called in no
     * guaranteed order.
     */
    private Set<Listener> listeners = new HashSet<Listener>();
    private LogInterface logInterface = null;
    
    /**
     * While true, addEvent, undo, redo and clear return without doing anything; undo and redo hold
     * it while an event runs, so history calls made from inside the event are ignored.
     */
    private boolean locked = false;

    public void destroy(){
        locked = false;
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (undoStack != null) {
            undoStack.clear();
            undoStack = null;
        }
        if (redoStack != null) {
            redoStack.clear();
            redoStack = null;
        }
    }
    
    public void clear(){
        if (locked)
            return;
        
        locked = false;
        undoStack.clear();
        redoStack.clear();
    }
    
    /**
     * 
     * @return True if locked
     */
    public boolean isLocked() {
        return locked;
    }
    
    /**
     * Returns true only if this call took the lock; a caller that gets false does not own it and
     * should not unlock.
     */
    public boolean lock() {
        if (locked)
            return false;
        locked = true;
        
        return locked;
    }
    
    /**
     * Fail safety unlock, use only in catch
     */
    public void unlock() {
        // should only be unlocked by hisotry lock owner
        locked = false;
    }
    
    /**
     * Example: with undo [A,B] and redo [C], adding D gives undo [A,B,D], destroys C, empties
     * redo, and listeners receive (3,0).
     */
    public void addEvent(Event evt) {
        if (locked)
            return;
        
        writeLogMessage("Adding " + evt.getType());
        undoStack.add(evt);
        
        for (Event e : redoStack) {
            writeLogMessage("Destroying " + e.getType());
            e.destroy();
        }
        
        redoStack.clear();
        _notifyListeners();
    }
    
    public void undo() {
        if (locked)
            return;
        
        if (undoStack.empty())
            return;

        locked = true;
        
        // Peek instead of pop, so a failed undo leaves both stacks unchanged and notifies no
        // listeners.
        Event evt = undoStack.peek();
        if (!evt.undo()) {
            locked = false;
            return;
        }
        
        undoStack.pop();
        
        writeLogMessage("Undoing " + evt.getType());
        
        redoStack.add(evt);
        
        locked = false;
        _notifyListeners();
    }
    public void redo() {
        if (locked)
            return;
        
        if (redoStack.empty())
            return;

        locked = true;
        
        // Same peek-then-pop order as undo, so an event whose redo fails stays on the redo stack.
        Event evt = redoStack.peek();
        if (!evt.redo()) {
            locked = false;
            return;
        }
        
        redoStack.pop();
        
        writeLogMessage("Redoing " + evt.getType());

        undoStack.add(evt);
        
        locked = false;
        _notifyListeners();
    }    

    public void addListener(Listener listener) {
        if (listeners == null)
            return;
        
        listeners.add(listener);
    }
    public void removeListener(Listener listener) {
        if (listeners == null)
            return;
        
        listeners.remove(listener);
    }
    /**
     * Sizes are read at call time, so each listener sees the counts after the change.
     */
    private void _notifyListeners() {
        if (listeners == null)
            return;
        
        for (Listener l : listeners) {
            l.historyStateChanged(undoStack.size(), redoStack.size());
        }
    }

    public void setLogInterface(LogInterface log) {
        logInterface = log;
    }

    private void writeLogMessage(String str) {
        if (logInterface != null) {
            logInterface.writeMessage(str);
        }
    }
}

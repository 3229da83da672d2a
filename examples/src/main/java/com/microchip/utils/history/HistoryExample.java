package com.microchip.utils.history;

/**
 * Records each argument as an event that appends it to a text, then undoes twice and redoes once,
 * printing the text and the counts that the listener receives after each step.
 */
public class HistoryExample {
    public static void main(String[] args) {
        StringBuilder text = new StringBuilder();
        HistoryState history = new HistoryState();
        history.setLogInterface(message -> System.out.println("log: " + message));
        history.addListener((undoCount, redoCount) ->
                System.out.println("text: \"" + text + "\"  undo: " + undoCount + "  redo: " + redoCount));

        for (String word : args) {
            text.append(word).append(' ');
            history.addEvent(new HistoryState.Event() {
                @Override
                public boolean undo() {
                    text.setLength(text.length() - word.length() - 1);
                    return true;
                }

                @Override
                public boolean redo() {
                    text.append(word).append(' ');
                    return true;
                }

                @Override
                public String getType() {
                    return "append " + word;
                }

                @Override
                public void destroy() {
                }
            });
        }

        history.undo();
        history.undo();
        history.redo();
        history.destroy();
    }
}

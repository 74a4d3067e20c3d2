package ru.evvadex.enavi;

public interface DrawListener {
    /**
     * hasItems reports whether anything remains after the toggle.
     */
    void onToggled(boolean hasItems);
    void onIndexSelected(int index);
}

/*
 * Empty class with no fields, methods or behavior at all.
 */
package ru.evvadex.enavi;

class Placeholder {
}

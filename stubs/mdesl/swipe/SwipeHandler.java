package mdesl.swipe;

/**
 * Stand-in for the swipe library's input handler, which no registry serves. PianoX only declares
 * a field of this type.
 */
public class SwipeHandler {
}

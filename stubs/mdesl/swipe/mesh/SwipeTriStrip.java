package mdesl.swipe.mesh;

/**
 * Stand-in for the swipe library's triangle strip mesh, which no registry serves. PianoX only
 * declares a field of this type.
 */
public class SwipeTriStrip {
}

package dev.bralero.core.render;

/**
 * What the host's renderer draws for one found block.
 *
 * @param x block x
 * @param y block y
 * @param z block z
 * @param color RGB colour, taken from the block ID so each block type keeps one colour
 * @param style how the block is drawn
 * @param tracer whether a line is drawn from the player to the block
 */
public record Marker(int x, int y, int z, int color, MarkerStyle style, boolean tracer) {
}

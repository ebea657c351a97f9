package com.rennetra.util.bubbleshowcase;

/**
 * The side of a tour bubble that carries its arrow; the bubble sits on the opposite side of its
 * target (TOP: below the target, BOTTOM: above it, RIGHT: to its left, LEFT: to its right).
 */
public enum ArrowPosition {
    TOP, BOTTOM, RIGHT, LEFT
}

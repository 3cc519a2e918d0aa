// Stand-in for the host's pair of values.
package com.company.product.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values, left and right; equal when both are equal.
 */
public abstract class Pair<L, R> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new ImmutablePair<>(left, right);
    }

    public abstract L getLeft();

    public abstract R getRight();

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Pair<?, ?> other && Objects.equals(getLeft(), other.getLeft())
                && Objects.equals(getRight(), other.getRight());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLeft(), getRight());
    }

    @Override
    public String toString() {
        return "(" + getLeft() + ", " + getRight() + ")";
    }
}

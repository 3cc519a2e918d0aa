// Stand-in for the host's unchangeable pair.
package com.company.product.dto;

public final class ImmutablePair<L, R> extends Pair<L, R> {

    private static final long serialVersionUID = 1L;

    private final L left;
    private final R right;

    public ImmutablePair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public L getLeft() {
        return left;
    }

    @Override
    public R getRight() {
        return right;
    }
}

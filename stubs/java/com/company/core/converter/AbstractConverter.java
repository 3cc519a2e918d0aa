// Stand-in for the host's converter base: a Spring converter from gate model to row, with the way back.
package com.company.core.converter;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a gate model {@code D} to a row {@code R} through {@link #dto2row()}; {@link #row2dto()}
 * gives the way back, or null when there is none.
 */
public abstract class AbstractConverter<D, R> implements Converter<D, R> {

    protected abstract Converter<D, R> dto2row();

    protected Converter<R, D> row2dto() {
        return null;
    }

    /**
     * The row to model converter, or null; used to register the way back.
     */
    public Converter<R, D> reverse() {
        return row2dto();
    }

    @Override
    public R convert(D source) {
        return dto2row().convert(source);
    }
}

// Stand-in for the host's handler base for handlers without a result.
package com.company.core.handler;

import com.company.core.data.SessionFactory;

public abstract class AbstractVoidHandler<S extends SessionFactory<?, ?>> extends AbstractHandler<Void, S> {

    protected abstract void voidHandle();

    @Override
    protected Void doHandle() {
        voidHandle();
        return null;
    }
}

// Stand-in for the host's handler that only binds to a session when run; its work is done elsewhere (e.g. a worker queue).
package com.company.core.handler;

import com.company.core.data.SessionFactory;

public class VoidHandler<S extends SessionFactory<?, ?>> extends AbstractVoidHandler<S> {

    @Override
    protected void voidHandle() {
    }
}

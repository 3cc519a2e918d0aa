// Stand-in for the stream repository's pipe provider: it only logs the blob changes it is told of.
package com.company.core.data;

import com.company.core.dao.model.PointRow;
import com.company.product.data.BlobPrefix;
import com.company.product.row.Row;

import java.io.File;

/**
 * A stream repository's pipe is told which blobs of a point are unchanged or removed; this stand-in
 * logs each call and changes nothing.
 */
public class PipeProvider {

    private final SessionFactory<?, ?> sessionFactory;

    public PipeProvider(SessionFactory<?, ?> sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void fileNotChanged(Row row, PointRow pointRow, BlobPrefix prefix) {
        sessionFactory.debug("Pipe: blob {} of {} unchanged in point {}", prefix, row, pointRow.getId());
    }

    public void fileRemoved(File file) {
        sessionFactory.debug("Pipe: blob {} removed", file);
    }
}

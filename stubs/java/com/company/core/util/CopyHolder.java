// Stand-in for the host's copy item: a row and the blob files that go with it.
package com.company.core.util;

import com.company.product.data.BlobPrefix;
import com.company.product.row.Row;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class CopyHolder {

    private final Row row;
    private final List<Pair<File, BlobPrefix>> files;

    public CopyHolder(Row row) {
        this(row, Collections.emptyList());
    }

    public CopyHolder(Row row, List<Pair<File, BlobPrefix>> files) {
        this.row = row;
        this.files = files;
    }

    public Row getRow() {
        return row;
    }

    public List<Pair<File, BlobPrefix>> getFiles() {
        return files;
    }
}

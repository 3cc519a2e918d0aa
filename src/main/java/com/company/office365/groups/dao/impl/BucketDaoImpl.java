/*
 * Spring component backing BucketDao with AbstractDao, to which its constructor passes the bucket
 * script folder pattern; it adds no query logic of its own.
 */
package com.company.office365.groups.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.groups.dao.BucketDao;
import com.company.office365.groups.dao.model.BucketRow;

import org.springframework.stereotype.Component;

@Component
public class BucketDaoImpl extends AbstractDao<BucketRow> implements BucketDao {
    private static final String PATH_SCRIPT_FOLDER = "com/company/office365/groups/script/bucket/%s";

    public BucketDaoImpl() {
        super(PATH_SCRIPT_FOLDER);
    }
}

// Stand-in helper shared by the repository seeders: the host's context and session, ids in the host's format and a clock.
package com.company.core.runner;

import com.company.core.HostConfiguration;
import com.company.office365.groups.GroupsConfiguration;
import com.company.office365.groups.dao.GroupsDaoFactory;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.entry.EntryGroups;
import com.company.product.row.AbstractRow;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.File;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Base of the seeders: each writes rows through the module's DAOs and records, under a label, the id
 * or vid it made.
 */
abstract class Seeder {

    protected final GroupsDaoFactory daoFactory;
    protected final Map<String, String> made = new LinkedHashMap<>();
    private long lastId;
    private Instant time;

    /**
     * @param lastId the number before the first id given
     * @param time   the time before the first timestamp given
     */
    protected Seeder(GroupsSessionFactory<?, ?> sessionFactory, long lastId, Instant time) {
        this.daoFactory = sessionFactory.getDaoFactory();
        this.lastId = lastId;
        this.time = time;
    }

    /**
     * Opens a session on the repository folder in the host's context, hands it to the seeding and
     * prints each label with the id or vid made for it.
     */
    static void seedAndPrint(String folder, Function<GroupsSessionFactory<?, ?>, Map<String, String>> seeding) {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(GroupsConfiguration.class, HostConfiguration.class)) {
            GroupsSessionFactory<?, ?> sessionFactory = new EntryGroups().createSessionFactory(
                    PrimaryProtocol.Request.newBuilder()
                            .setEntryType("GROUP_MAILBOX")
                            .setRepository(new File(folder).getAbsolutePath())
                            .build(), null);
            seeding.apply(sessionFactory).forEach((label, value) -> System.out.printf("%-28s %s%n", label, value));
        }
    }

    protected <T extends AbstractRow> T id(T row) {
        row.setColumnValue(row.getPrimaryIndexes()[0], String.format("%019d%s", ++lastId, row.getIdSuffix()));
        return row;
    }

    /**
     * A timestamp one hour after the previous one.
     */
    protected Timestamp now() {
        time = time.plusSeconds(3600);
        return Timestamp.from(time);
    }
}
